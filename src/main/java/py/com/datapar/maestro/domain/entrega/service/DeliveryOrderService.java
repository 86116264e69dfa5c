/*
 * Service over delivery orders that also queries their targets and linked EntregaAlvo rows.
 * getRepository hands the injected DeliveryOrderRepository to the generic ServiceImpl base. The
 * two extra repositories serve lookups that start from a target or a config schema rather than
 * from an order.
 */
package py.com.datapar.maestro.domain.entrega.service;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.inject.Named;

import org.jinq.jpa.JPAJinqStream;

import py.com.datapar.maestro.domain.cliente.model.ConfigSchema;
import py.com.datapar.maestro.domain.commons.model.vo.DeliveryOrderAlvoEstado;
import py.com.datapar.maestro.core.contract.rest.dto.DeliveryOrderAlvoDTO;
import py.com.datapar.maestro.domain.entrega.model.DeliveryOrder;
import py.com.datapar.maestro.domain.entrega.model.DeliveryOrderAlvo;
import py.com.datapar.maestro.domain.entrega.model.EntregaAlvo;
import py.com.datapar.maestro.domain.entrega.repository.DeliveryOrderAlvoRepository;
import py.com.datapar.maestro.domain.entrega.repository.DeliveryOrderRepository;
import py.com.datapar.maestro.domain.entrega.repository.EntregaAlvoRepository;
import py.com.datapar.maestro.domain.generico.ServiceImpl;

@Named
@Default
public class DeliveryOrderService extends ServiceImpl<DeliveryOrderRepository, DeliveryOrder> {

	@Inject
	DeliveryOrderRepository repository;

	@Inject
	DeliveryOrderAlvoRepository deliveryOrderAlvoRepo;
	
	@Inject
	EntregaAlvoRepository entregaAlvoRepo;

	@Override
	public DeliveryOrderRepository getRepository() {
		return this.repository;
	}

	@Override
	public JPAJinqStream<DeliveryOrder> getQuery() {
		return super.getQuery();
	}


	/**
	 * Returns null for a null or empty id. A missing order is replaced by a new empty
	 * DeliveryOrder, so the result comes from that object's getAlvos. Targets are ordered by the
	 * name of their config schema's filial, then mapped to DTOs.
	 */
	public List<DeliveryOrderAlvoDTO> getAlvosDTOByDeliveryOrder(String deliveryOrderId) {
		if(deliveryOrderId != null && !deliveryOrderId.isEmpty()) {
			
			Optional<DeliveryOrder> deliveryOrder = getById(deliveryOrderId);
			
			return deliveryOrder
					.orElse(new DeliveryOrder())
						.getAlvos()
							.stream()
								.sorted(Comparator.comparing((DeliveryOrderAlvo e) -> e.getConfigSchema().getFilial().getNome()))
								.map(DeliveryOrderAlvoDTO::new)
									.collect(Collectors.toList());
			
		}
		return null;
	}

	/**
	 * The id is copied into a local so the Jinq query lambda captures a plain string.
	 */
	public DeliveryOrderAlvo getAlvoEmExecucaoByConfigSchema(ConfigSchema configSchema) {
		
		String configSchemaId = configSchema.getId();

		// Among targets of this schema in EM_EXECUCAO, sorting by workflow stageStart descending
		// and taking the first yields the one whose stage started most recently.
		DeliveryOrderAlvo alvo = deliveryOrderAlvoRepo.getQuery()
			.where(e ->
				e.getConfigSchema().getId().equals(configSchemaId)
				&&
				e.getEstado() == DeliveryOrderAlvoEstado.EM_EXECUCAO
				)
				.sortedDescendingBy(e -> e.getWorkflow().getStageStart())
					.findFirst().orElse(null);
		
		if(alvo != null)
			alvo.getWorkflow();
		else 
			return null;			
		return alvo;
	}
	
	/**
	 * Matches the EntregaAlvo by the target's delivery order id; get() throws
	 * NoSuchElementException when no EntregaAlvo matches.
	 */
	public EntregaAlvo getEntregaAlvoByDeliveryAlvo(DeliveryOrderAlvo alvo) {
		String deliveryOrderId = alvo.getDeliveryOrder().getId();
		return entregaAlvoRepo.getQuery()
				.where(e -> e.getDeliveryOrder().getId().equals(deliveryOrderId))
				.findOne().get();
	}
}
