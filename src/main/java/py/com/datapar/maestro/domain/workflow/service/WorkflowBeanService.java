/*
 * Reads and stores workflow beans according to their processor kind. Only the Entrega kind is
 * backed by storage, through the delivery-order target repository, where the correlated id serves
 * as the target's id. Config workflows are neither saved nor found.
 */
package py.com.datapar.maestro.domain.workflow.service;

import java.util.Optional;

import javax.enterprise.inject.Default;
import javax.inject.Inject;

import org.slf4j.Logger;

import py.com.datapar.maestro.domain.entrega.model.DeliveryOrderAlvo;
import py.com.datapar.maestro.domain.entrega.repository.DeliveryOrderAlvoRepository;
import py.com.datapar.maestro.domain.generico.ServiceImpl;
import py.com.datapar.maestro.domain.workflow.model.WorkflowBean;
import py.com.datapar.maestro.domain.workflow.model.WorkflowKey;
import py.com.datapar.maestro.domain.workflow.repository.WorkflowBeanRepository;

@Default
public class WorkflowBeanService extends ServiceImpl<WorkflowBeanRepository, WorkflowBean> {

	@Inject WorkflowBeanRepository repository;
	@Inject DeliveryOrderAlvoRepository alvoServicoRepository;
	@Inject Logger logger;

	@Override
	public WorkflowBeanRepository getRepository() {
		return this.repository;
	}

	/**
	 * Salva o workflow no repositorio do tipo de processador; somente Entrega e persistido.
	 *
	 * @param bean
	 */
	public void savepoint(WorkflowBean bean) {
		// Switching on a null processor kind throws, so the bean must have its kind set.
		switch(bean.getProcessorKind()) {
			case Config: break;
			case Entrega: alvoServicoRepository.saveWorkflow(bean); break;
		}
	}

	/**
	 * Busca o workflow pela chave; retorna null quando nao encontrado.
	 *
	 * @param wfkey
	 * @return
	 */
	public WorkflowBean getByWorkflowKey(WorkflowKey wfkey) {
		String cid = wfkey.getCorrelatedId();
		// For Config, the code leaves the switch and returns null.
		switch(wfkey.getProcessorKind()) {
			case Config: break;
			// This case has no break. When no target is found, control leaves the switch and the
			// method returns null.
			case Entrega: {
				final Optional<DeliveryOrderAlvo> result = alvoServicoRepository.getById(cid);
				if(result.isPresent()) {
					return result.get().getWorkflow();
				}
			}
		}
		return null;
	}
}
