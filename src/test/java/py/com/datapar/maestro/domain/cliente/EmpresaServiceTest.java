/*
 * Checks company, branch and app-service queries on one client tree stored once for the whole
 * class. The tests only read, so they can share the tree, while the beans are released after each
 * test.
 */
package py.com.datapar.maestro.domain.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import py.com.datapar.maestro.domain.ClientTree;
import py.com.datapar.maestro.domain.Container;
import py.com.datapar.maestro.domain.cliente.model.Empresa;
import py.com.datapar.maestro.domain.cliente.model.Filial;
import py.com.datapar.maestro.domain.cliente.service.ClienteService;
import py.com.datapar.maestro.domain.cliente.service.EmpresaService;
import py.com.datapar.maestro.domain.cliente.service.FilialService;
import py.com.datapar.maestro.domain.cliente.service.ServicoAppService;
import py.com.datapar.maestro.domain.produto.service.ProdutoService;

public class EmpresaServiceTest {

    private static ClientTree tree;

    @BeforeClass
    public static void store() {
        tree = new ClientTree(Container.get(ProdutoService.class));
        Container.get(ClienteService.class).sincronizaCliente(tree.cliente);
    }

    private static List<String> ids(List<Empresa> empresas) {
        return empresas.stream().map(Empresa::getId).collect(Collectors.toList());
    }

    @After
    public void release() {
        Container.release();
    }

    @Test
    public void empresaQueriesKeepActiveCompaniesOfClientAndProduct() {
        EmpresaService service = Container.get(EmpresaService.class);
        List<String> nomes = service.getTodasEmpresas().stream().map(Empresa::getNome).collect(Collectors.toList());
        // Sorted by name, and the inactive company, whose "A" name would sort first, is left out.
        assertEquals(nomes.stream().sorted().collect(Collectors.toList()), nomes);
        assertTrue(nomes.contains(tree.empresa.getNome()));
        assertTrue(!nomes.contains(tree.empresaInativa.getNome()));

        Filial filial = Container.get(FilialService.class).findOne(tree.filial.getId());
        assertEquals(tree.empresa.getId(), service.getEmpresaByFilial(filial).getId());
        assertEquals(ids(service.getTodasEmpresasByClienteId(tree.cliente.getId())),
                ids(service.getTodasEmpresasByCliente(Container.get(ClienteService.class).findOne(tree.cliente.getId()))));
        // Only the client's active company is returned.
        assertEquals(1, service.getTodasEmpresasByClienteId(tree.cliente.getId()).size());
        assertEquals(ids(service.getTodasEmpresasByClienteId(tree.cliente.getId())), ids(service.getTodasEmpresasByProduto(tree.produto.getId())));
        // 17.9 is the tree schema's app version, so its company matches, while version 16 matches
        // none.
        assertEquals(1, service.getTodasEmpresasFromVersaoProduto(tree.produto.getId(), "17.9").size());
        assertEquals(0, service.getTodasEmpresasFromVersaoProduto(tree.produto.getId(), "16").size());
    }

    @Test
    public void filiaisAndAppServicesOfCompanyAndClient() {
        Empresa empresa = Container.get(EmpresaService.class).findOne(tree.empresa.getId());
        List<String> filiais = Container.get(FilialService.class).getTodasFiliaisByEmpresa(empresa).stream()
                .map(Filial::getNome).collect(Collectors.toList());
        // "A Filial" comes first although filial, named "Z Filial", was added first.
        assertEquals(java.util.Arrays.asList("A Filial", "Z Filial"), filiais);
        // The three app services are app, appFilho and appNeto; the db service is not counted.
        assertEquals(3, Container.get(ServicoAppService.class).getTodosServicosAppByCliente(tree.cliente.getId()).size());
    }
}
