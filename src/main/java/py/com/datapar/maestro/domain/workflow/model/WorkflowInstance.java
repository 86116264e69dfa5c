package py.com.datapar.maestro.domain.workflow.model;

/**
 * A running workflow; its kind tells which processor it belongs to and where it is stored.
 */
public class WorkflowInstance {

    public enum ProcessorKind {
        Config, Entrega
    }
}
