/*
 * JPA entity, with chained setters, holding an artifact's name, extension, SHA-1, classifier,
 * size, version and storage URI, plus the db and app revisions that list it.
 */
package py.com.datapar.maestro.domain.produto.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.ManyToMany;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;
import py.com.datapar.maestro.domain.commons.model.EntityWithIdentity;

/**
 * A file of a product's app version or db revision, as stored on the platform under fileUri.
 */
@Getter
@Setter
@Accessors(chain = true)
@Entity
public class Artefato extends EntityWithIdentity {

    @Basic
    private String nome;

    @Basic
    private String extensao;

    @Basic
    private String sha1;

    @Basic
    private String classifier;

    @Basic
    private long fileSize;

    @Basic
    private String versao;

    @Basic
    private String fileUri;

    /**
     * Both lists are inverse sides: their join tables belong to the revisions' artefatos fields,
     * so links are saved by changing those lists, and JsonIgnore keeps these lists out of JSON.
     */
    @JsonIgnore
    @ManyToMany(mappedBy = "artefatos")
    private List<ProdutoDbRevision> dbRevisions;

    @JsonIgnore
    @ManyToMany(mappedBy = "artefatos")
    private List<ProdutoAppRevision> appRevisions;
}
