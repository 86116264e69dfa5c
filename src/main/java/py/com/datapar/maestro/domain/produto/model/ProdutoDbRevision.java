/*
 * JPA entity for one database revision of a product: a version number, the artefacts that belong
 * to it, an optional changelog file name and the upload time. Each revision belongs to exactly one
 * Produto. Fluent methods and chained Lombok setters both return this, so a revision can be built
 * in one expression.
 */
package py.com.datapar.maestro.domain.produto.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDateTime;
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
import lombok.experimental.Accessors;
import py.com.datapar.maestro.domain.commons.model.EntityWithIdentity;
import py.com.datapar.maestro.domain.commons.model.converter.ProductVersionConverter;
import py.com.datapar.maestro.domain.commons.model.vo.ProductVersion;

@Getter
@Setter
@Entity
public class ProdutoDbRevision extends EntityWithIdentity {

    /**
     * ProductVersionConverter maps the version to a column of up to 255 characters.
     */
    @Convert(converter = ProductVersionConverter.class)
    @Column(nullable = false, updatable = true, insertable = true, scale = 0, precision = 0, length = 255, unique = false)
    @Basic(optional = false)
    private ProductVersion revisaoBanco;

    /**
     * Join table ArtefatoDbRevision links revisions and artefacts; CascadeType.ALL means
     * persisting, merging or removing a revision applies the same operation to its artefacts.
     */
    @Accessors(chain = true)
    @ManyToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    @JoinTable(name = "ArtefatoDbRevision",
            joinColumns = {@JoinColumn(name = "DbRevision_Id", referencedColumnName = "ID")},
            inverseJoinColumns = {@JoinColumn(name = "Artefato_Id", referencedColumnName = "ID")})
    private List<Artefato> artefatos;

    @Accessors(chain = true)
    @Column
    @Basic
    private String changeLogFileName;

    /**
     * Required owner; left out of JSON output.
     */
    @JsonIgnore
    @ManyToOne(optional = false, targetEntity = Produto.class)
    @Setter
    private Produto produto;

    /**
     * With chain set to true, the Lombok setter for this field returns this.
     */
    @Accessors(chain = true)
    @Column
    @Basic(optional = false)
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss z")
    @Getter
    private LocalDateTime dataUpload;

    public ProdutoDbRevision revisaoBanco(ProductVersion revisaoBanco) {
        this.revisaoBanco = revisaoBanco;
        return this;
    }

    public ProdutoDbRevision artefatos(List<Artefato> artefatos) {
        this.artefatos = artefatos;
        return this;
    }

    public ProdutoDbRevision produto(Produto produto) {
        this.produto = produto;
        return this;
    }

    /**
     * Takes any LocalDateTime, not only the current time.
     */
    public ProdutoDbRevision dataUpload(LocalDateTime now) {
        this.dataUpload = now;
        return this;
    }
}
