package py.com.datapar.maestro.domain.produto.model;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import lombok.Getter;
import lombok.Setter;
import py.com.datapar.maestro.domain.commons.model.EntityWithIdentity;

/**
 * The delivery plan of a product that an Entrega carries out.
 */
@Getter
@Setter
@Entity
public class ProdutoPlano extends EntityWithIdentity {

    @Basic
    private String nome;

    @ManyToOne(optional = false)
    private Produto produto;
}
