/*
 * JPA entity for one application version of a product: its converted version value, the artifacts
 * attached to it and the product it belongs to.
 */
package py.com.datapar.maestro.domain.produto.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;

import lombok.Getter;
import lombok.Setter;
import py.com.datapar.maestro.domain.commons.model.EntityWithIdentity;
import py.com.datapar.maestro.domain.commons.model.converter.ProductVersionConverter;
import py.com.datapar.maestro.domain.commons.model.vo.ProductVersion;

/**
 * One version of a product's application, twin of ProdutoDbRevision.
 */
@Getter
@Setter
@Entity
public class ProdutoAppRevision extends EntityWithIdentity {

    /**
     * Stored through ProductVersionConverter and required both by the column and by the mapping.
     */
    @Convert(converter = ProductVersionConverter.class)
    @Column(nullable = false)
    @Basic(optional = false)
    private ProductVersion versaoProduto;

    /**
     * This side owns the ArtefatoAppRevision join table. Cascade ALL means that persisting or
     * merging a revision also does so for its artifacts, and that removing it removes them too.
     * The list loads only when it is first accessed.
     */
    @ManyToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    @JoinTable(name = "ArtefatoAppRevision",
            joinColumns = {@JoinColumn(name = "AppRevision_Id", referencedColumnName = "ID")},
            inverseJoinColumns = {@JoinColumn(name = "Artefato_Id", referencedColumnName = "ID")})
    private List<Artefato> artefatos;

    /**
     * The product is required and kept out of JSON.
     */
    @JsonIgnore
    @ManyToOne(optional = false, targetEntity = Produto.class)
    private Produto produto;

    /**
     * Fluent setter that returns this so calls can be chained, unlike Lombok's setProduto.
     */
    public ProdutoAppRevision produto(Produto produto) {
        this.produto = produto;
        return this;
    }
}
