/*
 * Checks ClienteService against the container's database. Syncing stores a whole client tree, and
 * a later sync of a tree with the same ids updates it. Listings are sorted by name, with inactive
 * clients left out of the active list and the DTO, and an initialized client stays readable after
 * its beans are released. Rows from earlier tests stay in the database, so the assertions look at
 * one tree's rows or at order, never at totals.
 */
package py.com.datapar.maestro.domain.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;

import py.com.datapar.maestro.domain.ClientTree;
import py.com.datapar.maestro.domain.Container;
import py.com.datapar.maestro.domain.cliente.dto.ClienteDTO;
import py.com.datapar.maestro.domain.cliente.model.Cliente;
import py.com.datapar.maestro.domain.cliente.model.ConfigSchema;
import py.com.datapar.maestro.domain.cliente.model.ServicoApp;
import py.com.datapar.maestro.domain.cliente.service.ClienteDTOService;
import py.com.datapar.maestro.domain.cliente.service.ClienteService;
import py.com.datapar.maestro.domain.cliente.service.ConfigSchemaService;
import py.com.datapar.maestro.domain.cliente.service.ServicoAppService;
import py.com.datapar.maestro.domain.commons.model.vo.Situation;
import py.com.datapar.maestro.domain.produto.service.ProdutoService;

public class ClienteServiceTest {

    /**
     * Destroys the beans taken during a test, so each test works with fresh ones.
     */
    @After
    public void release() {
        Container.release();
    }

    @Test
    public void sincronizaClienteStoresTheTreeAndThenItsChange() {
        ClientTree tree = new ClientTree(Container.get(ProdutoService.class));
        Container.get(ClienteService.class).sincronizaCliente(tree.cliente);

        Cliente stored = Container.get(ClienteService.class).findOne(tree.cliente.getId());
        // Both servers and both companies are stored, the inactive ones included.
        assertEquals(2, stored.getServidores().size());
        assertEquals(2, stored.getEmpresas().size());
        ServicoApp neto = Container.get(ServicoAppService.class).findOne(tree.appNeto.getId());
        // The grandchild still reaches the top app service through two parent links, although its
        // id and its place in the server's list come before its parents'.
        assertEquals(tree.app.getId(), neto.getParent().getParent().getId());
        // The product's client list is filled from the client's product list.
        assertEquals(tree.cliente.getId(), Container.get(ProdutoService.class).findOne(tree.produto.getId()).getClientes().get(0).getId());
        ConfigSchema schema = Container.get(ConfigSchemaService.class).findOne(tree.schema.getId());
        assertEquals(tree.db.getId(), schema.getServicoDB().getId());
        assertEquals(tree.filial.getId(), schema.getFilial().getId());

        // Rebuilt from the same tag without persisting the product again, so every id matches a
        // stored row and the sync must update rather than insert.
        ClientTree again = new ClientTree(tree.tag);
        again.schema.setLatestVersionApp("18.0");
        again.cliente.setNome(again.cliente.getNome() + " alterado");
        Container.get(ClienteService.class).sincronizaCliente(again.cliente);
        assertEquals("18.0", Container.get(ConfigSchemaService.class).findOne(tree.schema.getId()).getLatestVersionApp());
        assertTrue(Container.get(ClienteService.class).findOne(tree.cliente.getId()).getNome().endsWith(" alterado"));
    }

    @Test
    public void listsAreSortedByNameAndDtoKeepsActiveOnes() {
        ClientTree first = new ClientTree(Container.get(ProdutoService.class));
        ClientTree second = new ClientTree(Container.get(ProdutoService.class));
        // Stored first, so the name order checked below cannot come from insertion order.
        second.cliente.setSituation(Situation.INATIVO);
        Container.get(ClienteService.class).sincronizaCliente(second.cliente);
        Container.get(ClienteService.class).sincronizaCliente(first.cliente);

        List<String> nomes = Container.get(ClienteService.class).getAll().stream().map(Cliente::getNome).collect(Collectors.toList());
        assertEquals(nomes.stream().sorted().collect(Collectors.toList()), nomes);
        // Removing the inactive client from the full list must give exactly the active list, in
        // the same order.
        nomes.remove(second.cliente.getNome());
        assertEquals(nomes, Container.get(ClienteService.class).getAtivos().stream().map(Cliente::getNome).collect(Collectors.toList()));

        // Picked by id, because clients from other tests are in the same list.
        ClienteDTO dto = Container.get(ClienteDTOService.class).getClienteDTOList().stream()
                .filter(d -> d.getClienteId().equals(first.cliente.getId())).findFirst().get();
        // One company and one server, because the inactive ones are dropped from the DTO.
        assertEquals(1, dto.getEmpresaList().size());
        assertEquals(first.empresa.getId(), dto.getEmpresaList().get(0).getId());
        assertEquals(1, dto.getServidorList().size());
        assertEquals(first.cliente.getId(), dto.getClienteCodigo());

    }

    @Test
    public void initializedClientIsReadAfterItsEntityManagerIsClosed() {
        ClientTree tree = new ClientTree(Container.get(ProdutoService.class));
        Container.get(ClienteService.class).sincronizaCliente(tree.cliente);
        ClienteService service = Container.get(ClienteService.class);
        Cliente stored = service.findOne(tree.cliente.getId());
        // Must run before the release below, since after it the collections are read with no bean
        // left to load them.
        service.initialize(stored);
        Container.release();
        assertEquals(2, stored.getEmpresas().size());
        assertEquals(2, stored.getServidores().size());
        assertEquals(tree.produto.getId(), stored.getProdutos().get(0).getId());
    }
}
