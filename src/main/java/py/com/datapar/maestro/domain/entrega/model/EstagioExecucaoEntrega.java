/*
 * Stage entity listed in Entrega.estagios; it owns its EntregaAlvo rows, which map back through
 * their estagio field.
 */
package py.com.datapar.maestro.domain.entrega.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import lombok.Getter;
import lombok.Setter;
import py.com.datapar.maestro.domain.commons.model.EntityWithIdentity;
import py.com.datapar.maestro.domain.commons.model.vo.EstagioExecucaoEstado;

/**
 * One stage of an Entrega: the companies it delivers to, in execution order.
 */
@Getter
@Setter
@Entity
public class EstagioExecucaoEntrega extends EntityWithIdentity {

    /**
     * Integer, so an unset order stays null; Entrega.estagios has no OrderBy, so its list order is
     * not tied to this value.
     */
    @Basic
    private Integer ordemExecucao;

    /**
     * Stored by constant name; the enum's numeric id is never written to this column.
     */
    @Basic
    @Enumerated(EnumType.STRING)
    private EstagioExecucaoEstado estado = EstagioExecucaoEstado.NONE;

    @OneToMany(mappedBy = "estagio", cascade = CascadeType.ALL)
    private List<EntregaAlvo> alvos = new ArrayList<>();

    /**
     * Ignored in JSON because Entrega lists its stages; this side holds the join column that the
     * list maps by.
     */
    @JsonIgnore
    @ManyToOne
    private Entrega entrega;
}
