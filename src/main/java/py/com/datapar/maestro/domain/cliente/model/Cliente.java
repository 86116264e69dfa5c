/*
 * JPA entity for a client that owns its companies and servers through cascaded one-to-many lists
 * and sees its products from the product side.
 */
package py.com.datapar.maestro.domain.cliente.model;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;

import lombok.Getter;
import lombok.Setter;
import py.com.datapar.maestro.domain.commons.model.EntityWithIdentity;
import py.com.datapar.maestro.domain.produto.model.Produto;

@Getter
@Setter
@Entity
public class Cliente extends EntityWithIdentity {

    @Basic
    private String nome;

    /**
     * Primitive long, so an unset code reads as 0, never null.
     */
    @Basic
    private long codigo;

    /**
     * CascadeType.ALL: persisting, merging or removing the client does the same to each Empresa in
     * this list.
     */
    @OneToMany(mappedBy = "cliente", cascade = CascadeType.ALL)
    private List<Empresa> empresas = new ArrayList<>();

    /**
     * Cascades the same way to each Servidor in the list.
     */
    @OneToMany(mappedBy = "cliente", cascade = CascadeType.ALL)
    private List<Servidor> servidores = new ArrayList<>();

    /**
     * The owning side is Produto.clientes.
     */
    @ManyToMany(mappedBy = "clientes")
    private List<Produto> produtos = new ArrayList<>();
}
