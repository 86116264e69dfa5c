/*
 * Produto service with the base behaviour and no rules, so every product passes validation. The
 * repository is injected by CDI and handed to the base methods through getRepository.
 */
package py.com.datapar.maestro.domain.produto.service;

import javax.enterprise.inject.Default;
import javax.inject.Inject;

import py.com.datapar.maestro.domain.generico.ServiceImpl;
import py.com.datapar.maestro.domain.produto.model.Produto;
import py.com.datapar.maestro.domain.produto.repository.ProdutoRepository;

@Default
public class ProdutoService extends ServiceImpl<ProdutoRepository, Produto> {

    @Inject
    private ProdutoRepository repository;

    @Override
    public ProdutoRepository getRepository() {
        return repository;
    }
}
