/*
 * Queries Cliente entities sorted by name and synchronizes a Cliente with its whole tree.
 * sincronizaCliente moves services off their servers and config schemas off their branches into
 * local lists. It swaps each product for the loaded instance and merges the Cliente. Then it links
 * products to the merged Cliente, merges services in parent order and merges config schemas last,
 * so every child is stored after the Cliente.
 */
package py.com.datapar.maestro.domain.cliente.service;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.transaction.Transactional;

import org.hibernate.Hibernate;
import org.slf4j.Logger;

import py.com.datapar.maestro.domain.cliente.model.Cliente;
import py.com.datapar.maestro.domain.cliente.model.ConfigSchema;
import py.com.datapar.maestro.domain.cliente.model.Servico;
import py.com.datapar.maestro.domain.cliente.model.ServicoApp;
import py.com.datapar.maestro.domain.cliente.model.ServicoDb;
import py.com.datapar.maestro.domain.cliente.repository.ClienteRepository;
import py.com.datapar.maestro.domain.commons.model.vo.Situation;
import py.com.datapar.maestro.domain.generico.ServiceImpl;
import py.com.datapar.maestro.domain.produto.model.Produto;
import py.com.datapar.maestro.domain.produto.service.ProdutoService;

@Default
public class ClienteService extends ServiceImpl<ClienteRepository, Cliente> {

    @Inject
    private ClienteRepository clienteRepository;
    @Inject
    private ServicoAppService servicoAppService;
    @Inject
    private ServicoDbService servicoDbService;
    @Inject
    private ConfigSchemaService configSchemaService;
    @Inject
    private ProdutoService produtoService;
    @Inject
    private Logger logger;

    @Override
    public ClienteRepository getRepository() {
        return clienteRepository;
    }

    @Override
    public List<Cliente> getAll() {

        // Returns all clients sorted by name, inactive ones included, since there is no situation
        // filter.
        List<Cliente> resultList = getQuery()
                .sortedBy(e -> e.getNome())
                .toList();

        return resultList;
    }

    @Override
    public List<Cliente> getAtivos() {

        // Keeps only clients whose situation is ATIVO, sorted by name.
        List<Cliente> resultList = getQuery()
                .where(cliente -> cliente.getSituation().equals(Situation.ATIVO))
                .sortedBy(cliente -> cliente.getNome())
                .toList();

        return resultList;
    }

    /**
     * Sincroniza una entidad <code>Cliente</code> y su arbol de jerquia con la
     * base de datos
     *
     * @param cliente <code>Cliente</code> a sincronizar con la base de datos
     */
    public void sincronizaCliente(Cliente cliente) {

        // Runs first, so the config schema, app service, db service and product repositories are
        // passed to this repository's contextualize before validation and any merge below.
        this.getRepository().contextualize(
                this.configSchemaService.getRepository(),
                this.servicoAppService.getRepository(),
                this.servicoDbService.getRepository(),
                this.produtoService.getRepository()
        );

        // Validation runs before any list is moved off the tree, so a Cliente that fails it keeps
        // its servers' services and branches' schemas untouched.
        validateWithThrow(cliente);

        List<ConfigSchema> configSchemas = new ArrayList<>();
        List<Servico> servicosList = new ArrayList<>();
        List<Produto> produtoList = new ArrayList<>();

        // Orders services by getParent with null parents first. With parents P1 < P2, a service
        // without a parent merges before those under P1, then those under P2. The parent type must
        // be Comparable for naturalOrder.
        Comparator<Servico> comparator = Comparator.comparing(
                Servico::getParent, Comparator.nullsFirst(Comparator.naturalOrder())
        );

        // ajíandando a ordenar los servicos
        cliente.getServidores()
                .stream()
                .forEach(servidor -> {
                    servidor.getServicos()
                            .stream()
                            .forEach(servico -> {
                                // Config schema links on services are cleared, so services merge
                                // later without them; schemas are merged only from the branch
                                // lists gathered below.
                                if (servico instanceof ServicoApp)
                                    ((ServicoApp) servico).setConfigSchema(null);

                                if (servico instanceof ServicoDb)
                                    ((ServicoDb) servico).setConfigSchemas(null);
                            });

                    // Services are kept in servicosList and the server's list is set to null, so
                    // the Cliente merge sees no service list on any server.
                    servicosList.addAll(servidor.getServicos());
                    servidor.setServicos(null);
                });

        // Same step for branches: every config schema goes into configSchemas and each branch's
        // list becomes null.
        cliente.getEmpresas()
                .stream()
                .flatMap(empresa -> empresa.getFiliais().stream())
                .forEach(filial -> {
                    configSchemas.addAll(filial.getConfigSchemas());
                    filial.setConfigSchemas(null);
                });

        // Each product is replaced by the instance findOne returns for its id, so the Cliente is
        // merged with loaded products rather than the ones received.
        cliente.getProdutos()
                .forEach(produto -> produtoList.add(produtoService.findOne(produto.getId())));

        cliente.setProdutos(produtoList);

        // The lists collected above are merged only after this.
        Cliente merged = getRepository().reattachThenMerge(cliente);

        // Produto.clientes is the owning side of the link, so it is stored from there.
        produtoList.stream()
                .filter(produto -> produto.getClientes().stream().noneMatch(c -> c.getId().equals(merged.getId())))
                .forEach(produto -> {
                    // The filter skips products already holding a Cliente with the merged id, so
                    // running the sync again adds no second link.
                    produto.getClientes().add(merged);
                    produtoService.getRepository().merge(produto);
                });

        servicosList.stream()
                .sorted(comparator)
                .forEach(servico -> {
                    if (servico instanceof ServicoApp)
                        servicoAppService.reattachThenMerge((ServicoApp) servico);

                    if (servico instanceof ServicoDb)
                        servicoDbService.reattachThenMerge((ServicoDb) servico);
                });

        // Config schemas are merged last, after the Cliente, its product links and every service.
        for (ConfigSchema configSchema : configSchemas) {
            configSchemaService.reattachThenMerge(configSchema);
        }
    }

    /**
     * Solo inicializa los campos lazy de entidad <code>Cliente</code> para con
     * esto evitar la exception de org.hibernate.LazyInitializationException
     *
     * @param cliente de tipo <code>Cliente</code> a inicializar
     */
    @Transactional
    public void initialize(Cliente cliente) {
        // Only the Cliente and its empresas, servidores and produtos collections are loaded here;
        // nothing nested inside those collections is initialized.
        Hibernate.initialize(cliente);
        Hibernate.initialize(cliente.getEmpresas());
        Hibernate.initialize(cliente.getServidores());
        Hibernate.initialize(cliente.getProdutos());
    }
}
