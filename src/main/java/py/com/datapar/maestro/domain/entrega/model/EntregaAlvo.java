/*
 * Entity linking a stage to one company; it starts at NONE and owns the delivery order prepared
 * for that company.
 */
package py.com.datapar.maestro.domain.entrega.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

import lombok.Getter;
import lombok.Setter;
import py.com.datapar.maestro.domain.cliente.model.Empresa;
import py.com.datapar.maestro.domain.commons.model.EntityWithIdentity;
import py.com.datapar.maestro.domain.commons.model.vo.EntregaAlvoEstado;

/**
 * A company that a stage delivers to, with the delivery order prepared for it.
 */
@Getter
@Setter
@Entity
public class EntregaAlvo extends EntityWithIdentity {

    @Basic
    @Enumerated(EnumType.STRING)
    private EntregaAlvoEstado estado = EntregaAlvoEstado.NONE;

    @ManyToOne
    private Empresa empresa;

    /**
     * Ignored in JSON: the stage already lists its alvos, so serialising both directions would
     * loop.
     */
    @JsonIgnore
    @ManyToOne
    private EstagioExecucaoEntrega estagio;

    /**
     * Cascade ALL on a one-to-one: the order is saved and removed with this alvo, and this side
     * holds the foreign key.
     */
    @OneToOne(cascade = CascadeType.ALL)
    private DeliveryOrder deliveryOrder;

    @Basic
    private Date dataAgendamento;
}
