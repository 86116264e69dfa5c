/*
 * JPA repository for DeliveryOrder that only binds the generic base to that entity class.
 */
package py.com.datapar.maestro.domain.entrega.repository;

import py.com.datapar.maestro.domain.entrega.model.DeliveryOrder;
import py.com.datapar.maestro.domain.generico.JpaRepository;

public class DeliveryOrderRepository extends JpaRepository<DeliveryOrder> {

	public DeliveryOrderRepository() {
		super(DeliveryOrder.class);
	}
}
