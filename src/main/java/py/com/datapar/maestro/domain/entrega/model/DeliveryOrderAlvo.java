/*
 * Persistent target of a delivery order: each row holds a state, a service name, a config schema,
 * its parent DeliveryOrder and an owned workflow. The parent and config schema links are left out
 * of JSON, so serializing a target never walks back into the order or schema graph. Each field has
 * a plain getter and setter plus a fluent setter that returns this, so a target can be built in
 * one chained expression. DeliveryOrderAlvoRepository and DeliveryOrderService read and update
 * these rows, and saving a target also saves its workflow.
 */
package py.com.datapar.maestro.domain.entrega.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

import py.com.datapar.maestro.domain.cliente.model.ConfigSchema;
import py.com.datapar.maestro.domain.commons.model.EntityWithIdentity;
import py.com.datapar.maestro.domain.commons.model.vo.DeliveryOrderAlvoEstado;
import py.com.datapar.maestro.domain.workflow.model.WorkflowBean;

@Entity
public class DeliveryOrderAlvo extends EntityWithIdentity {

	/**
	 * The state is stored as the enum's ordinal, so reordering or inserting constants in
	 * DeliveryOrderAlvoEstado changes the meaning of rows already saved.
	 */
	@Basic
	@Enumerated(EnumType.ORDINAL)
	private DeliveryOrderAlvoEstado estado;
	
	@Basic
	private String servicoEncarregado;

	@OneToOne(targetEntity = ConfigSchema.class)
	@JsonIgnore
	private ConfigSchema configSchema;

	/**
	 * Many targets point to one DeliveryOrder; DeliveryOrderService.getEntregaAlvoByDeliveryAlvo
	 * follows this link to find the matching EntregaAlvo.
	 */
	@ManyToOne(targetEntity = DeliveryOrder.class)
	@JsonIgnore
	private DeliveryOrder deliveryOrder;

	/**
	 * Cascade ALL makes persist, merge and remove on the target carry over to the workflow, which
	 * DeliveryOrderAlvoRepository.saveWorkflow relies on when it merges only the target.
	 */
	@OneToOne(fetch=FetchType.LAZY, cascade=CascadeType.ALL)
	private WorkflowBean workflow; 
	
	public DeliveryOrderAlvoEstado getEstado() {
		return estado;
	}

	public void setEstado(DeliveryOrderAlvoEstado estado) {
		this.estado = estado;
	}

	/**
	 * Fluent form of setEstado; the return of this allows chaining such as new
	 * DeliveryOrderAlvo().estado(x).servicoEncarregado(y).
	 */
	public DeliveryOrderAlvo estado(DeliveryOrderAlvoEstado estado) {
		this.estado = estado;
		return this;
	}

	public String getServicoEncarregado() {
		return servicoEncarregado;
	}

	public void setServicoEncarregado(String servicoEncarregado) {
		this.servicoEncarregado = servicoEncarregado;
	}
	
	public DeliveryOrderAlvo servicoEncarregado(String servicoEncarregado) {
		this.servicoEncarregado = servicoEncarregado;
		return this;
	}

	public ConfigSchema getConfigSchema() {
		return configSchema;
	}

	public void setConfigSchema(ConfigSchema configSchema) {
		this.configSchema = configSchema;
	}

	public DeliveryOrderAlvo configSchema(ConfigSchema configSchema) {
		this.configSchema = configSchema;
		return this;
	}

	public DeliveryOrder getDeliveryOrder() {
		return deliveryOrder;
	}

	public void setDeliveryOrder(DeliveryOrder deliveryOrder) {
		this.deliveryOrder = deliveryOrder;
	}

	public DeliveryOrderAlvo deliveryOrder(DeliveryOrder deliveryOrder) {
		this.deliveryOrder = deliveryOrder;
		return this;
	}

	public WorkflowBean getWorkflow() {
		return workflow;
	}

	public void setWorkflow(WorkflowBean workflow) {
		this.workflow = workflow;
	}

	public DeliveryOrderAlvo workflow(WorkflowBean workflow) {
		this.workflow = workflow;
		return this;
	}
}
