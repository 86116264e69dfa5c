/*
 * Orders and identifies a workflow by its correlated id and processor kind. It serves as a
 * sortable key and as a hash key, and its setters return the same instance so calls can be
 * chained.
 */
package py.com.datapar.maestro.domain.workflow.model;

public class WorkflowKey implements Comparable<WorkflowKey> {
	private String correlatedId;
	private WorkflowInstance.ProcessorKind processorKind;

	public WorkflowKey() {
		super();
	}

	public WorkflowKey(String correlatedId, WorkflowInstance.ProcessorKind processorKind) {
		super();
		this.correlatedId = correlatedId;
		this.processorKind = processorKind;
	}

	public String getCorrelatedId() {
		return correlatedId;
	}

	public WorkflowKey setCorrelatedId(String correlatedId) {
		this.correlatedId = correlatedId;
		return this;
	}

	public WorkflowInstance.ProcessorKind getProcessorKind() {
		return processorKind;
	}

	public WorkflowKey setProcessorKind(WorkflowInstance.ProcessorKind processorKind) {
		this.processorKind = processorKind;
		return this;
	}

	@Override
	public int compareTo(WorkflowKey o) {
		// The id is compared first, so kind only breaks ties between equal ids. Both fields must
		// be non-null on both keys.
		int result = correlatedId.compareTo(o.correlatedId);
		if (result == 0) {
			result = processorKind.compareTo(o.processorKind);
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof WorkflowKey))
			return false;
		// Equality is defined as a zero comparison.
		return compareTo((WorkflowKey) obj) == 0;
	}

	@Override
	public int hashCode() {
		int cid = correlatedId == null ? 0 : correlatedId.hashCode();
		int kin = processorKind == null ? 0 : processorKind.hashCode();
		// Equal keys have equal fields, so their summed hashes match.
		return cid + kin;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("WorkflowKey{");
		sb.append("cid='").append(correlatedId).append('\'');
		sb.append(", kind=").append(processorKind);
		sb.append('}');
		return sb.toString();
	}
}
