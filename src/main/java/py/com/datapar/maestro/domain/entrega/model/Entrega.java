/*
 * Entity that owns its contents and stages by cascade; a new one starts at NONE and is dated when
 * it is constructed.
 */
package py.com.datapar.maestro.domain.entrega.model;

import java.util.ArrayList;
import java.util.Date;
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
import py.com.datapar.maestro.domain.commons.model.vo.EntregaEstado;
import py.com.datapar.maestro.domain.produto.model.ProdutoPlano;

/**
 * A delivery of a product's plan, carried out in stages.
 */
@Getter
@Setter
@Entity
public class Entrega extends EntityWithIdentity {

    /**
     * optional = false declares the plan required, so it must be set before the Entrega is stored.
     */
    @ManyToOne(optional = false)
    private ProdutoPlano plano;

    @Basic
    @Enumerated(EnumType.STRING)
    private EntregaEstado estado = EntregaEstado.NONE;

    /**
     * Without mappedBy, JPA keeps this one-to-many in a join table, and Conteudo holds no
     * reference back.
     */
    @OneToMany(cascade = CascadeType.ALL)
    private List<Conteudo> conteudos = new ArrayList<>();

    @OneToMany(mappedBy = "entrega", cascade = CascadeType.ALL)
    private List<EstagioExecucaoEntrega> estagios = new ArrayList<>();

    /**
     * Set when the object is built, not when it is stored; loading a row overwrites it.
     */
    @Basic
    private Date dataCriacao = new Date();
}
