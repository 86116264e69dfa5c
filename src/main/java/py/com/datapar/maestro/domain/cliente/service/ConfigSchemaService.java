package py.com.datapar.maestro.domain.cliente.service;

import com.google.common.base.Strings;

import java.util.List;
import java.util.Optional;

import javax.enterprise.inject.Default;
import javax.inject.Inject;

import org.jinq.jpa.JPAJinqStream;

import py.com.datapar.maestro.domain.cliente.model.Cliente;
import py.com.datapar.maestro.domain.cliente.model.ConfigSchema;
import py.com.datapar.maestro.domain.cliente.model.Servico;
import py.com.datapar.maestro.domain.cliente.model.ServicoApp;
import py.com.datapar.maestro.domain.cliente.model.ServicoDb;
import py.com.datapar.maestro.domain.cliente.repository.ClienteRepository;
import py.com.datapar.maestro.domain.cliente.repository.ConfigSchemaRepository;
import py.com.datapar.maestro.domain.cliente.repository.ServicoDbRepository;
import py.com.datapar.maestro.domain.commons.model.vo.Situation;
import py.com.datapar.maestro.domain.generico.ServiceImpl;
import py.com.datapar.maestro.domain.produto.model.Produto;
import py.com.datapar.maestro.domain.produto.service.ProdutoService;

@Default
public class ConfigSchemaService extends ServiceImpl<ConfigSchemaRepository, ConfigSchema> {

    @Inject
    private ConfigSchemaRepository configSchemaRepository;
    @Inject
    private ServicoDbRepository servicoDbRepository;
    @Inject
    private ClienteRepository clienteRepository;
    @Inject
    private ProdutoService produtoService;

    @Override
    public ConfigSchemaRepository getRepository() {
        return this.configSchemaRepository;
    }

    @Override
    public List<ConfigSchema> getAll() {
        // Returns every schema, unsorted and with no situation filter.
        List<ConfigSchema> resultList = configSchemaRepository
                .getQuery()
                .toList();

        return resultList;
    }

    @Override
    public ConfigSchema criaNova() throws InstantiationException, IllegalAccessException {
        return super.criaNova();
    }

    /**
     * Obtiene la ultima version del schema de un producto para una empresa de
     * un cliente
     *
     * @param clienteId identificador de un cliente
     * @param produtoId identificador de un producto
     * @param servico servico de tipo <code>ServicoDb</code> o
     * <code>ServicoApp</code>
     * @return versionde producto aplicado a una empresa de un cliente
     */
    public String latestVersionForClient(String clienteId, String produtoId, Servico servico) {

        // Filters by cliente and produto, then by the service link that matches servico's runtime
        // type. Only the first match is used; with none, the result is the empty string.
        JPAJinqStream<ConfigSchema> jinqStream = this.configSchemaRepository.getQuery()
                .where(e -> e.getFilial().getEmpresa().getCliente().getId().equals(clienteId))
                .where(e -> e.getProduto().getId().equals(produtoId));

        // Read into a local so the query lambda captures a plain value instead of calling into
        // servico.
        String servicoId = servico.getId();

        jinqStream = (servico instanceof ServicoApp)
                ? jinqStream.where(e -> e.getServicoAPP().getId().equals(servicoId))
                : jinqStream.where(e -> e.getServicoDB().getId().equals(servicoId));

        // A ServicoApp yields the app version; any other service yields the db revision.
        return jinqStream.findFirst()
                .map(e -> (servico instanceof ServicoApp)
                ? e.getLatestVersionApp() : e.getLatestDbRevision())
                .orElse("");
    }

    /**
     * Actualiza todas las versiones de producto para esquemas con el mismo nombre
     *
     * @param configSchema esquema con las versiones a propagar
     */
    public void updateAllVersionRevisionByConfigSchema(ConfigSchema configSchema) {
        // Works in memory over the filiais of the same empresa only. Schemas with the same name
        // and produto id that are ATIVO get both version fields copied. configSchema itself is
        // skipped by equals and is not merged here.
        configSchema.getFilial().getEmpresa().getFiliais().stream()
                .flatMap(filial -> filial.getConfigSchemas().stream())
                .filter(e -> !e.equals(configSchema))
                .filter(e -> e.getSchemaName().equals(configSchema.getSchemaName()))
                .filter(e -> e.getProduto().getId().equals(configSchema.getProduto().getId()))
                .filter(e -> e.getSituation().equals(Situation.ATIVO))
                .forEach(e -> {
                    e.setLatestVersionApp(configSchema.getLatestVersionApp());
                    e.setLatestDbRevision(configSchema.getLatestDbRevision());
                    this.getRepository().merge(e);
                });
    }

    /**
     * Obtiene un posible nombre para un esquema
     *
     * @param servicoDb servico de tipo <code>ServicoDb</code>
     * @return sugerencia de nombre para un esquema
     */
    public String sugesstionForNameSchema(ServicoDb servicoDb) {
        // A null service gives an empty suggestion.
        if (servicoDb == null) {
            return "";
        }

        String servicoDbId = servicoDb.getId();

        Optional<ServicoDb> first = this.servicoDbRepository
                .getQuery()
                .where(e -> e.getId().equals(servicoDbId))
                .findFirst();

        // A stored ServicoDb suggests its userdba login. A new one suggests the cliente nome with
        // all whitespace removed, cut to 14 chars and upper-cased, e.g. "Granja San Miguel Sur"
        // gives "GRANJASANMIGUE".
        if (first.isPresent()) {
            return first.get().getUserdbaLogin();
        } else {
            // A new servicoDb must already have a servidor with a cliente set.
            String schemaNameSuggestion = clienteRepository
                    .findOne(servicoDb.getServidor().getCliente().getId())
                    .getNome()
                    .replaceAll("\\s", "");

            return schemaNameSuggestion
                    .substring(0, Math.min(14, schemaNameSuggestion.length()))
                    .toUpperCase();
        }
    }

    /**
     * Actualiza la ultima version del producto en el esquema para un producto
     * dado y un cliente y/o empresa
     *
     * @param clienteId identificador del cliente
     * @param empresaId identificador del empresa de un cliente
     * @param produtoId identificador de un producto
     * @param versaoAjusteApp ultima version del producto de la aplicacion web
     * @param revisioAjusteDb ultima version del producto de la base de datos
     */
    public void updateAllVersionConfigSchemaByEmpresaProduto(
            String clienteId, String empresaId, String produtoId, String versaoAjusteApp, String revisioAjusteDb) {

        // Cliente and produto must both match. The empresa condition is added only when empresaId
        // is non-empty; otherwise every empresa of the cliente is updated.
        JPAJinqStream<ConfigSchema> jpaQueryConfigSchema = this.configSchemaRepository.getQuery()
                .where(e -> e.getFilial().getEmpresa().getCliente().getId().equals(clienteId) && e.getProduto().getId().equals(produtoId));

        if (!Strings.isNullOrEmpty(empresaId)) {
            jpaQueryConfigSchema = jpaQueryConfigSchema.where(e -> e.getFilial().getEmpresa().getId().equals(empresaId));
        }

        // Every matched schema gets both values, whatever its situation, because no ATIVO filter
        // is applied here.
        jpaQueryConfigSchema.toList().stream().forEach(configSchema -> {
            configSchema.setLatestVersionApp(versaoAjusteApp);
            configSchema.setLatestDbRevision(revisioAjusteDb);
            this.getRepository().merge(configSchema);
        });
    }

    /**
     * Relaciona una lista de productos con un cliente(<code>Cliente</code>) de
     * un <code>ConfigSchema</code>
     *
     * @param produtos Lista de productos
     * @param configSchema configuracion de un servicoApp o schema
     */
    public void relacionaProdutoComCliente(List<Produto> produtos, ConfigSchema configSchema) {
        // Adds cliente to each produto that lacks it, matched by id, and merges only those
        // produtos.
        Cliente cliente = configSchema.getFilial().getEmpresa().getCliente();

        produtos.stream().forEach(p -> {
            if (!p.getClientes().stream().anyMatch(c -> c.getId().equals(cliente.getId()))) {
                p.getClientes().add(cliente);
                this.produtoService.getRepository().merge(p);
            }
        });
    }

    /**
     * True when another schema with a different id has the same produto, the same ServicoDb and
     * the same name, ignoring case. For example, "ERP" and "erp" count as duplicates. Excluding
     * its own id keeps an edited schema from matching itself.
     */
    public boolean isDuplicateConfigByServicoDb(ConfigSchema configSchema) {
        String produtoId = configSchema.getProduto().getId();
        String servicoDbId = configSchema.getServicoDB().getId();
        String configSchemaId = configSchema.getId();
        String schemaName=configSchema.getSchemaName();

        Optional<ConfigSchema> optionalConfigSchema = this.getRepository()
                .getQuery()
                .filter(e -> e.getProduto().getId().equals(produtoId))
                .filter(e -> e.getServicoDB().getId().equals(servicoDbId))
                .filter(e -> !e.getId().equals(configSchemaId))
                .filter(e -> e.getSchemaName().equalsIgnoreCase(schemaName))
                .findAny();

        return optionalConfigSchema.isPresent();
    }
}
