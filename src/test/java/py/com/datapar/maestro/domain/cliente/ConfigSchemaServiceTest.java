/*
 * Tests ConfigSchemaService over a tree stored fresh before each test, with a twin schema added
 * first. The twin has the tree schema's name, product, app and db service, but lives in the second
 * branch and has no versions. Version lookups, updates spread by schema name, by company and
 * product or by client and product, name suggestions, product-client links, duplicate detection
 * and the DTO are each checked against these two schemas.
 */
package py.com.datapar.maestro.domain.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import py.com.datapar.maestro.domain.ClientTree;
import py.com.datapar.maestro.domain.Container;
import py.com.datapar.maestro.domain.cliente.dto.ConfigSchemaDTO;
import py.com.datapar.maestro.domain.cliente.model.ConfigSchema;
import py.com.datapar.maestro.domain.cliente.model.ServicoDb;
import py.com.datapar.maestro.domain.cliente.service.ClienteService;
import py.com.datapar.maestro.domain.cliente.service.ConfigSchemaService;
import py.com.datapar.maestro.domain.cliente.service.ServicoDbService;
import py.com.datapar.maestro.domain.produto.model.Produto;
import py.com.datapar.maestro.domain.produto.service.ProdutoService;

public class ConfigSchemaServiceTest {

    private ClientTree tree;
    private ConfigSchemaService service;

    @Before
    public void store() {
        tree = new ClientTree(Container.get(ProdutoService.class));
        // The twin is added only to filial2's list, and it is the only schema there, which is how
        // twin() finds it.
        ConfigSchema twin = new ConfigSchema();
        twin.setSchemaName(tree.schema.getSchemaName());
        twin.setFilial(tree.filial2);
        twin.setServicoAPP(tree.app);
        twin.setServicoDB(tree.db);
        twin.setProduto(tree.produto);
        tree.filial2.getConfigSchemas().add(twin);
        Container.get(ClienteService.class).sincronizaCliente(tree.cliente);
        service = Container.get(ConfigSchemaService.class);
    }

    private ConfigSchema twin() {
        // Branch ids carry the tree's tag, so the match is the twin even with other tests' schemas
        // in the database.
        return service.getAll().stream().filter(e -> e.getFilial().getId().equals(tree.filial2.getId())).findFirst().get();
    }

    @After
    public void release() {
        Container.release();
    }

    @Test
    public void latestVersionForClientByServiceKind() {
        String cliente = tree.cliente.getId();
        String produto = tree.produto.getId();
        // The top app service yields its schema's app version 17.9 and the db service its revision
        // 3. The child app service has no schema and yields an empty string.
        assertEquals("17.9", service.latestVersionForClient(cliente, produto, tree.app));
        assertEquals("3", service.latestVersionForClient(cliente, produto, tree.db));
        assertEquals("", service.latestVersionForClient(cliente, produto, tree.appFilho));
    }

    @Test
    public void updatesVersionsOfSameSchemaAndOfCompanyProduct() {
        ConfigSchema schema = service.findOne(tree.schema.getId());
        schema.setLatestVersionApp("18.1");
        schema.setLatestDbRevision("4");
        // The twin shares the schema name, so it is expected to receive the new app version too.
        service.updateAllVersionRevisionByConfigSchema(schema);
        assertEquals("18.1", Container.get(ConfigSchemaService.class).findOne(twin().getId()).getLatestVersionApp());

        // The company holds both branches, so the tree schema gets revision 5.
        service.updateAllVersionConfigSchemaByEmpresaProduto(tree.cliente.getId(), tree.empresa.getId(), tree.produto.getId(), "19", "5");
        assertEquals("5", Container.get(ConfigSchemaService.class).findOne(tree.schema.getId()).getLatestDbRevision());
        // With no company given, every schema of the client and product is updated, the twin
        // included.
        service.updateAllVersionConfigSchemaByEmpresaProduto(tree.cliente.getId(), null, tree.produto.getId(), "20", "6");
        ConfigSchemaService fresh = Container.get(ConfigSchemaService.class);
        assertEquals("20", fresh.findOne(tree.schema.getId()).getLatestVersionApp());
        assertEquals("6", fresh.findOne(twin().getId()).getLatestDbRevision());
    }

    @Test
    public void suggestsSchemaNames() {
        ServicoDb stored = Container.get(ServicoDbService.class).findOne(tree.db.getId());
        assertEquals("DBA" + tree.tag, service.sugesstionForNameSchema(stored));
        ServicoDb novo = new ServicoDb();
        novo.setServidor(tree.servidor);
        // With tag ab12cd34, "Clienteab12cd34" has 15 characters, and its first 14 uppercased give
        // "CLIENTEAB12CD3", the name expected for a db service without a DBA login.
        assertEquals(("Cliente" + tree.tag).substring(0, 14).toUpperCase(), service.sugesstionForNameSchema(novo));
        assertEquals("", service.sugesstionForNameSchema(null));
    }

    @Test
    public void relatesProductsAndFindsDuplicates() {
        ProdutoService produtos = Container.get(ProdutoService.class);
        List<Produto> outros = new ArrayList<>();
        // Sixteen stored products, each expected to come back with the tree's client as its first
        // client.
        for (int i = 0; i < 16; i++) {
            outros.add(new Produto());
            outros.get(i).setNome("Outro " + i);
            produtos.getRepository().persist(outros.get(i));
        }
        service.relacionaProdutoComCliente(outros, service.findOne(tree.schema.getId()));
        produtos = Container.get(ProdutoService.class);
        for (Produto outro : outros) {
            assertEquals(tree.cliente.getId(), produtos.findOne(outro.getId()).getClientes().get(0).getId());
        }

        ConfigSchema copia = new ConfigSchema();
        copia.setProduto(tree.produto);
        copia.setServicoDB(tree.db);
        // A lowercase copy of the stored name must still count as a duplicate on the same db
        // service, while a different name must not.
        copia.setSchemaName(tree.schema.getSchemaName().toLowerCase());
        assertTrue(service.isDuplicateConfigByServicoDb(copia));
        copia.setSchemaName("OUTRO");
        assertFalse(service.isDuplicateConfigByServicoDb(copia));
    }

    @Test
    public void dtoReadsStoredSchema() {
        ConfigSchemaDTO dto = new ConfigSchemaDTO(service.findOne(tree.schema.getId()));
        assertEquals(tree.cliente.getId(), dto.getClienteId());
        assertEquals("Z Filial", dto.getFilialNome());
        assertEquals(tree.produto.getNome(), dto.getProdutoNome());
        // Expected as app name, server host and port; the tree never sets a port, and it reads as
        // 0.
        assertEquals("master@localhost:0", dto.getServicoAppPrettyName());
        assertTrue(dto.isAtivo());
    }
}
