/*
 * JPA entity for a product with its name, its linked clients and its db revisions.
 */
package py.com.datapar.maestro.domain.produto.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;

import lombok.Getter;
import lombok.Setter;
import py.com.datapar.maestro.domain.cliente.model.Cliente;
import py.com.datapar.maestro.domain.commons.model.EntityWithIdentity;

@Getter
@Setter
@Entity
public class Produto extends EntityWithIdentity {

    @Basic
    private String nome;

    /**
     * Kept out of JSON; this side owns the product-client join.
     */
    @JsonIgnore
    @ManyToMany
    private List<Cliente> clientes = new ArrayList<>();

    /**
     * CascadeType.ALL carries persist, merge and remove from the product to each of its db
     * revisions.
     */
    @OneToMany(mappedBy = "produto", cascade = CascadeType.ALL)
    private List<ProdutoDbRevision> revisoesDB = new ArrayList<>();
}
