/*
 * Entity with chained setters that owns its alvos, each of which points back through its
 * deliveryOrder field.
 */
package py.com.datapar.maestro.domain.entrega.model;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import lombok.Getter;
import lombok.Setter;
import py.com.datapar.maestro.domain.cliente.model.Empresa;
import py.com.datapar.maestro.domain.commons.model.EntityWithIdentity;

/**
 * What is sent to one company, with one alvo per schema; packageKind names what packageData holds.
 */
@Getter
@Setter
@Entity
public class DeliveryOrder extends EntityWithIdentity {

    @ManyToOne
    private Empresa empresa;

    @Basic
    private String packageKind;

    @Basic
    private String packageData;

    /**
     * Cascade ALL: saving or removing the order does the same to every alvo in the list, but each
     * alvo must reference this order itself, because that side holds the join column.
     */
    @OneToMany(mappedBy = "deliveryOrder", cascade = CascadeType.ALL)
    private List<DeliveryOrderAlvo> alvos = new ArrayList<>();

    public DeliveryOrder empresa(Empresa empresa) {
        this.empresa = empresa;
        return this;
    }

    public DeliveryOrder packageKind(String packageKind) {
        this.packageKind = packageKind;
        return this;
    }

    public DeliveryOrder packageData(String packageData) {
        this.packageData = packageData;
        return this;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list reach this order;
     * it does not set the alvos' back references.
     */
    public DeliveryOrder alvos(List<DeliveryOrderAlvo> alvos) {
        this.alvos = alvos;
        return this;
    }
}
