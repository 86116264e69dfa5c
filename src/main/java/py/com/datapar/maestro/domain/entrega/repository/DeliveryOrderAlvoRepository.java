/*
 * Repository for DeliveryOrderAlvo that adds one transactional operation, attaching or replacing a
 * target's workflow.
 */
package py.com.datapar.maestro.domain.entrega.repository;

import javax.inject.Inject;
import javax.transaction.Transactional;

import org.slf4j.Logger;

import py.com.datapar.maestro.domain.entrega.model.DeliveryOrderAlvo;
import py.com.datapar.maestro.domain.generico.JpaRepository;
import py.com.datapar.maestro.domain.workflow.model.WorkflowBean;

public class DeliveryOrderAlvoRepository extends JpaRepository<DeliveryOrderAlvo>{

	@Inject
	Logger logger;

	/**
	 * Static, so one lock is shared by every instance of this repository in the JVM.
	 */
	private static Object lockObj = new Object();
	
	public DeliveryOrderAlvoRepository() {
		super(DeliveryOrderAlvo.class);
	}
	
	@Transactional
	public void saveWorkflow(WorkflowBean bean) {
		
		try {
			
			// Serializes the read-modify-merge so two concurrent saves for the same target don't
			// both read the old workflow.
			synchronized(lockObj) {
				
				DeliveryOrderAlvo alvo = this.findOne(bean.getCorrelatedId());
				WorkflowBean workflowAtual = alvo.getWorkflow();
				// Copying the stored id and version onto the incoming bean makes the merge update
				// the existing workflow row rather than insert a second one.
				if(workflowAtual != null) {
					bean.setId(workflowAtual.getId());
					bean.setVersion(workflowAtual.getVersion());
				}
				
				alvo.setWorkflow(bean);
				
				// Merging the target also merges the workflow through the cascade on
				// DeliveryOrderAlvo.workflow.
				this.merge(alvo);
				
				logger.warn("merged workflow {} - beanId {} v {} ", bean.getCorrelatedId(), bean.getId(), bean.getVersion());
			}
		
		}catch(Exception e) {
			e.printStackTrace();
			logger.error("ERROR -> Merging workflow {}", bean.getCorrelatedId());
			throw new RuntimeException(e);
		}
	}
}
