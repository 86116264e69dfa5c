/*
 * Stores a delivery over a fresh client tree, step by step. The tree's product is persisted first,
 * and the company, branch and schemas added here are stored by syncing the client. The stored
 * product then gets db revisions and is merged, an app revision and a plan are persisted, and last
 * the entrega with its two contents and two stages is merged. Every service comes from the shared
 * test container, whose beans the test releases afterwards.
 */
package py.com.datapar.maestro.domain;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import py.com.datapar.maestro.domain.cliente.model.ConfigSchema;
import py.com.datapar.maestro.domain.cliente.model.Empresa;
import py.com.datapar.maestro.domain.cliente.model.Filial;
import py.com.datapar.maestro.domain.cliente.model.ServicoApp;
import py.com.datapar.maestro.domain.cliente.service.ClienteService;
import py.com.datapar.maestro.domain.commons.model.vo.ProductVersion;
import py.com.datapar.maestro.domain.commons.model.vo.Situation;
import py.com.datapar.maestro.domain.entrega.model.ConteudoApp;
import py.com.datapar.maestro.domain.entrega.model.ConteudoDb;
import py.com.datapar.maestro.domain.entrega.model.Entrega;
import py.com.datapar.maestro.domain.entrega.model.EntregaAlvo;
import py.com.datapar.maestro.domain.entrega.model.EstagioExecucaoEntrega;
import py.com.datapar.maestro.domain.entrega.repository.EntregaRepository;
import py.com.datapar.maestro.domain.generico.JpaRepository;
import py.com.datapar.maestro.domain.produto.model.Artefato;
import py.com.datapar.maestro.domain.produto.model.Produto;
import py.com.datapar.maestro.domain.produto.model.ProdutoAppRevision;
import py.com.datapar.maestro.domain.produto.model.ProdutoDbRevision;
import py.com.datapar.maestro.domain.produto.model.ProdutoPlano;
import py.com.datapar.maestro.domain.produto.service.ProdutoService;

/**
 * A planned delivery over a client tree: the product has db revisions 3 to 6 and app version
 * 17.10; the entrega delivers that version and revision 6 in two stages, to the active company
 * (schemas: one in two branches, one of the child app service, one inactive) and to a second one.
 */
public class EntregaPlan {

    public final ClientTree tree;
    public final Empresa empresa2 = new Empresa();
    public final ConfigSchema schemaFilho;
    public final ConfigSchema schema2;
    public final Entrega entrega = new Entrega();
    public final EntregaAlvo alvo1 = new EntregaAlvo();
    public final EntregaAlvo alvo2 = new EntregaAlvo();
    public final Artefato artefatoApp = new Artefato().setNome("app").setFileUri("P/APP/app.war");
    public final Artefato artefatoDb = new Artefato().setNome("Script").setFileUri("P/DB/6/Script.xml");

    /**
     * appPort becomes the port of the top and child app services, the two that host this plan's
     * schemas.
     */
    public EntregaPlan(int appPort) {
        tree = new ClientTree(Container.get(ProdutoService.class));
        tree.app.setPorta(appPort);
        tree.appFilho.setPorta(appPort);
        empresa2.setNome("C Empresa " + tree.tag);
        empresa2.setCliente(tree.cliente);
        tree.cliente.getEmpresas().add(empresa2);
        Filial filial3 = new Filial();
        filial3.setNome("M Filial");
        filial3.setEmpresa(empresa2);
        empresa2.getFiliais().add(filial3);
        // Reuses the tree schema's name in the second branch, so one schema name lives in both of
        // the company's branches; the returned object is not kept.
        schema(tree.schema.getSchemaName(), tree.filial2, tree.app);
        schemaFilho = schema("FILHO" + tree.tag, tree.filial2, tree.appFilho);
        schema("INATIVO" + tree.tag, tree.filial2, tree.app).setSituation(Situation.INATIVO);
        schema2 = schema("E2" + tree.tag, filial3, tree.app);
        Container.get(ClienteService.class).sincronizaCliente(tree.cliente);

        ProdutoService produtoService = Container.get(ProdutoService.class);
        // The product is read back after the sync, so the revisions are added to the stored
        // instance.
        Produto produto = produtoService.findOne(tree.produto.getId());
        ProdutoDbRevision revisao6 = null;
        // Builds revisions 3, 4, 5 and 6, and only revision 6 carries the db artefact, whose path
        // names that revision. When the loop ends, revisao6 holds the last one built.
        for (int revisao = 3; revisao <= 6; revisao++) {
            // Each list is copied into an ArrayList so it can be changed later, which the
            // fixed-size list from Arrays.asList cannot be.
            revisao6 = new ProdutoDbRevision().revisaoBanco(new ProductVersion(String.valueOf(revisao))).produto(produto)
                    .dataUpload(LocalDateTime.now()).artefatos(new ArrayList<>(revisao == 6 ? Arrays.asList(artefatoDb) : Arrays.asList()));
            produto.getRevisoesDB().add(revisao6);
        }
        produtoService.getRepository().merge(produto);

        ProdutoAppRevision versao = new ProdutoAppRevision();
        versao.setVersaoProduto(new ProductVersion("17.10"));
        versao.setProduto(produto);
        versao.setArtefatos(new ArrayList<>(Arrays.asList(artefatoApp)));
        ProdutoPlano plano = new ProdutoPlano();
        plano.setProduto(produto);
        EntregaRepository repository = Container.get(EntregaRepository.class);
        // Both entities are stored through a generic repository that takes its context from the
        // entrega repository.
        persist(repository, ProdutoAppRevision.class, versao);
        persist(repository, ProdutoPlano.class, plano);

        ConteudoApp conteudoApp = new ConteudoApp();
        conteudoApp.setVersao(versao);
        entrega.setPlano(plano);
        entrega.getConteudos().add(conteudoApp);
        // The db content points at revision 6, the newest one built above.
        entrega.getConteudos().add(new ConteudoDb().revisao(revisao6));
        stage(1, alvo1, tree.empresa);
        stage(2, alvo2, empresa2);
        repository.merge(entrega);
    }

    /**
     * Adds the schema only to its branch's list, not to the app's or db's lists, and sets revision
     * 3 but no app version.
     */
    private ConfigSchema schema(String nome, Filial filial, ServicoApp app) {
        ConfigSchema schema = new ConfigSchema();
        schema.setSchemaName(nome);
        schema.setFilial(filial);
        schema.setServicoAPP(app);
        schema.setServicoDB(tree.db);
        schema.setProduto(tree.produto);
        schema.setLatestDbRevision("3");
        filial.getConfigSchemas().add(schema);
        return schema;
    }

    private void stage(int ordem, EntregaAlvo alvo, Empresa empresa) {
        EstagioExecucaoEntrega estagio = new EstagioExecucaoEntrega();
        estagio.setOrdemExecucao(ordem);
        estagio.setEntrega(entrega);
        alvo.setEmpresa(empresa);
        alvo.setEstagio(estagio);
        // Stage 1's alvo is scheduled at the current millisecond and stage 2's one millisecond
        // later, so the two dates differ and follow the stage order.
        alvo.setDataAgendamento(new Date(System.currentTimeMillis() + ordem));
        estagio.getAlvos().add(alvo);
        entrega.getEstagios().add(estagio);
    }

    /**
     * Creates a repository for the given entity class, contextualizes it with the given repository
     * and persists the entity through it.
     */
    private static <T extends py.com.datapar.maestro.domain.commons.model.EntityWithIdentity> void persist(
            JpaRepository<?> context, Class<T> type, T entity) {
        JpaRepository<T> repository = new JpaRepository<>(type);
        context.contextualize(repository);
        repository.persist(entity);
    }
}
