/*
 * Builds an in-memory client graph with each link set in both directions. The graph holds a
 * product, a client with two servers, a chain of app services plus an Oracle db service, companies
 * with branches, and one config schema that ties a branch, the top app service, the db service and
 * the product together. Every id is the tag, a dash and a fixed index, so two trees built from one
 * tag carry identical ids. The constructor that takes a service draws a fresh tag and stores only
 * the product; syncing the rest is left to the caller.
 */
package py.com.datapar.maestro.domain;

import java.util.UUID;

import py.com.datapar.maestro.domain.cliente.model.Cliente;
import py.com.datapar.maestro.domain.cliente.model.ConfigSchema;
import py.com.datapar.maestro.domain.cliente.model.Empresa;
import py.com.datapar.maestro.domain.cliente.model.Filial;
import py.com.datapar.maestro.domain.cliente.model.Servico;
import py.com.datapar.maestro.domain.cliente.model.ServicoApp;
import py.com.datapar.maestro.domain.cliente.model.ServicoDb;
import py.com.datapar.maestro.domain.cliente.model.Servidor;
import py.com.datapar.maestro.domain.commons.model.EntityWithIdentity;
import py.com.datapar.maestro.domain.commons.model.vo.BancoUtilizado;
import py.com.datapar.maestro.domain.commons.model.vo.Situation;
import py.com.datapar.maestro.domain.produto.model.Produto;
import py.com.datapar.maestro.domain.produto.service.ProdutoService;

/**
 * A client tree as the platform sends it: an active server with a top app service, a child app
 * service with a child of its own and an Oracle db service, an inactive server, an active company with two branches and
 * an inactive one, and one schema of a stored product in the first branch. Trees of one tag hold
 * the same ids, as the platform sends the same client again.
 */
public class ClientTree {

    /**
     * Prefix of every id and part of most names, so a test can find this tree's rows among those
     * of other trees in the same database.
     */
    public final String tag;
    public final Produto produto = new Produto();
    public final Cliente cliente = new Cliente();
    public final Servidor servidor = new Servidor();
    public final Servidor servidorInativo = new Servidor();
    public final ServicoApp app = new ServicoApp();
    public final ServicoApp appFilho = new ServicoApp();
    public final ServicoApp appNeto = new ServicoApp();
    public final ServicoDb db = new ServicoDb();
    public final Empresa empresa = new Empresa();
    public final Empresa empresaInativa = new Empresa();
    public final Filial filial = new Filial();
    public final Filial filial2 = new Filial();
    public final ConfigSchema schema = new ConfigSchema();

    /**
     * The delegated call has to come first, so the product already has its id when it is
     * persisted; the tag is the first eight characters of a random UUID string.
     */
    public ClientTree(ProdutoService produtoService) {
        this(UUID.randomUUID().toString().substring(0, 8));
        produtoService.getRepository().persist(produto);
    }

    public ClientTree(String tag) {
        this.tag = tag;
        produto.setNome("ERP " + tag);

        cliente.setNome("Cliente " + tag);
        cliente.getProdutos().add(produto);
        servidor.setNome("srv1");
        servidor.setHost("localhost");
        servidorInativo.setNome("srv2");
        servidorInativo.setHost("localhost");
        servidorInativo.setSituation(Situation.INATIVO);
        for (Servidor s : new Servidor[]{servidor, servidorInativo}) {
            s.setCliente(cliente);
            cliente.getServidores().add(s);
        }
        app.setNome("master");
        appFilho.setNome("filho");
        appFilho.setParent(app);
        appNeto.setNome("neto");
        appNeto.setParent(appFilho);
        db.setNome("oracle");
        db.setBancoUtilizado(BancoUtilizado.ORACLE);
        // The DBA login is the value the schema-name suggestion is expected to return for this db
        // service.
        db.setUserdbaLogin("DBA" + tag);
        db.setUserdbaPassword("dba");
        // Children are added to the server before their parents, so code reading this list cannot
        // count on parents coming first.
        for (Servico servico : new Servico[]{appNeto, appFilho, app, db}) {
            servico.setServidor(servidor);
            servidor.getServicos().add(servico);
        }
        // The names make a sort by name put the inactive company before the active one, and
        // filial2 before filial.
        empresa.setNome("B Empresa " + tag);
        empresaInativa.setNome("A Empresa " + tag);
        empresaInativa.setSituation(Situation.INATIVO);
        filial.setNome("Z Filial");
        filial2.setNome("A Filial");
        add(empresa, filial);
        add(empresa, filial2);
        add(empresaInativa, new Filial());

        // App version 17.9 and revision 3 are the values the service tests read back.
        schema.setSchemaName("ERP" + tag);
        schema.setFilial(filial);
        schema.setServicoAPP(app);
        schema.setServicoDB(db);
        schema.setProduto(produto);
        schema.setLatestVersionApp("17.9");
        schema.setLatestDbRevision("3");
        filial.getConfigSchemas().add(schema);
        app.getConfigSchema().add(schema);
        db.getConfigSchemas().add(schema);

        // The child's id sorts before its parent's.
        EntityWithIdentity[] all = {produto, cliente, servidor, servidorInativo, appFilho, app, db, empresa, empresaInativa,
                filial, filial2, empresaInativa.getFiliais().get(0), schema, appNeto};
        // With tag t, produto gets t-0 and appNeto t-13; as strings t-13 sorts before appFilho's
        // t-4, so the grandchild also precedes its parent.
        for (int i = 0; i < all.length; i++) {
            all[i].setId(tag + "-" + i);
        }
    }

    private void add(Empresa e, Filial f) {
        // Links the company to the client only once, so a company given two branches appears once
        // in the client's list.
        if (e.getCliente() == null) {
            e.setCliente(cliente);
            cliente.getEmpresas().add(e);
        }
        f.setEmpresa(e);
        e.getFiliais().add(f);
    }
}
