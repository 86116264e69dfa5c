/*
 * Content item that points to one database revision, with a fluent setter.
 */
package py.com.datapar.maestro.domain.entrega.model;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import lombok.Getter;
import lombok.Setter;
import py.com.datapar.maestro.domain.produto.model.ProdutoDbRevision;

@Getter
@Setter
@Entity
public class ConteudoDb extends Conteudo {

    @ManyToOne
    private ProdutoDbRevision revisao;

    /**
     * Returns this so creation can chain, as in new ConteudoDb().revisao(r).
     */
    public ConteudoDb revisao(ProdutoDbRevision revisao) {
        this.revisao = revisao;
        return this;
    }
}
