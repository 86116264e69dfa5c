/*
 * JPA repository for Produto; the constructor passes the entity class to the generic base.
 */
package py.com.datapar.maestro.domain.produto.repository;

import py.com.datapar.maestro.domain.generico.JpaRepository;
import py.com.datapar.maestro.domain.produto.model.Produto;

public class ProdutoRepository extends JpaRepository<Produto> {

    public ProdutoRepository() {
        super(Produto.class);
    }
}
