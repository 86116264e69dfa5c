/*
 * Tests EntregaService against a fresh EntregaPlan fixture built before each test, taking every
 * service and repository from Container and releasing it after each test so no state carries over.
 * The tests cover starting and cancelling a delivery and how its current stage advances, preparing
 * a target's delivery order in full or for one branch, the content and version queries, finding
 * the latest delivery, and merging a detached delivery without touching its stages.
 */
package py.com.datapar.maestro.domain.entrega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import py.com.datapar.maestro.domain.Container;
import py.com.datapar.maestro.domain.EntregaPlan;
import py.com.datapar.maestro.domain.commons.model.vo.DeliveryOrderAlvoEstado;
import py.com.datapar.maestro.domain.commons.model.vo.EntregaAlvoEstado;
import py.com.datapar.maestro.domain.commons.model.vo.EntregaEstado;
import py.com.datapar.maestro.domain.commons.model.vo.EstagioExecucaoEstado;
import py.com.datapar.maestro.domain.entrega.dto.EntregaDTO;
import py.com.datapar.maestro.domain.entrega.model.ConteudoDb;
import py.com.datapar.maestro.domain.entrega.model.DeliveryOrderAlvo;
import py.com.datapar.maestro.domain.entrega.model.Entrega;
import py.com.datapar.maestro.domain.entrega.model.EntregaAlvo;
import py.com.datapar.maestro.domain.entrega.model.EstagioExecucaoEntrega;
import py.com.datapar.maestro.domain.entrega.repository.EntregaRepository;
import py.com.datapar.maestro.domain.entrega.service.EntregaAlvoService;
import py.com.datapar.maestro.domain.entrega.service.EntregaService;
import py.com.datapar.maestro.domain.generico.ServiceResult;
import py.com.datapar.maestro.domain.produto.model.Artefato;
import py.com.datapar.maestro.domain.produto.service.ProdutoService;

public class EntregaServiceTest {

    /**
     * Rebuilt before every test, so each test starts from the same stored delivery, targets and
     * schemas.
     */
    private EntregaPlan plan;
    private EntregaService service;

    @Before
    public void plan() {
        plan = new EntregaPlan(0);
        service = Container.get(EntregaService.class);
    }

    /**
     * Reloads the target by id through EntregaAlvoService before preparing it, so the preparation
     * works on the stored state rather than on the fixture's in-memory object, which may be stale
     * after earlier merges.
     */
    private EntregaAlvo prepara(EntregaAlvo alvo) {
        return Container.get(EntregaService.class).preparaDeliveryOrderDaEntregaAlvo(Container.get(EntregaAlvoService.class).findOne(alvo.getId()));
    }

    /**
     * Runs after each test so the next test's Container lookups start over.
     */
    @After
    public void release() {
        Container.release();
    }

    @Test
    public void iniciaEntregaStartsOnceAndStagesFollow() {
        // The first start must succeed with no errors; the delivery is then read back from the
        // service to check the stored state, not the in-memory one.
        ServiceResult<Entrega> result = service.iniciaEntrega(plan.entrega.getId());
        assertTrue(result.getErrors().isEmpty());
        Entrega entrega = Container.get(EntregaService.class).findOne(plan.entrega.getId());
        assertEquals(EntregaEstado.INICIADA, entrega.getEstado());
        // After starting, the current stage is the first by execution order and is itself
        // INICIADA.
        EstagioExecucaoEntrega atual = service.getEstagioAtualdaEntrega(entrega);
        assertEquals(1, (int) atual.getOrdemExecucao());
        assertEquals(EstagioExecucaoEstado.INICIADA, atual.getEstado());

        // A second start on the same delivery is refused, and the first error message carries "ya
        // iniciada".
        ServiceResult<Entrega> again = Container.get(EntregaService.class).iniciaEntrega(plan.entrega.getId());
        assertTrue(again.getErrors().get(0).contains("ya iniciada"));

        // Only the in-memory stage is changed here: once stage 1 is CONCLUIDA, the current stage
        // moves to order 2. With both of the plan's two stages concluded, the current stage stays
        // at order 2 and does not run past the last one.
        atual.setEstado(EstagioExecucaoEstado.CONCLUIDA);
        assertEquals(2, (int) service.getEstagioAtualdaEntrega(entrega).getOrdemExecucao());
        entrega.getEstagios().get(1).setEstado(EstagioExecucaoEstado.CONCLUIDA);
        assertEquals(2, (int) service.getEstagioAtualdaEntrega(entrega).getOrdemExecucao());

        service.cancelaEntrega(entrega);
        assertEquals(EntregaEstado.CANCELADA, Container.get(EntregaService.class).findOne(plan.entrega.getId()).getEstado());
        // After cancelling, the statistics count both stages as total and both as pending, even
        // though both were marked CONCLUIDA in memory above.
        EntregaService.EntregaEstatisticaPack pack = service.calculaEstatisticasDaEntrega(entrega);
        assertEquals(2, pack.getTotal());
        assertEquals(2, pack.getPendentes());
    }

    @Test
    public void deliveryOrderHasOneAlvoPerDistinctActiveSchemaAndIsReset() {
        // Preparing alvo1 builds one delivery-order target per distinct active schema (two for
        // this fixture) and moves the target to INICIADO.
        EntregaAlvo alvo = prepara(plan.alvo1);
        List<DeliveryOrderAlvo> alvos = alvo.getDeliveryOrder().getAlvos();
        assertEquals(2, alvos.size());
        assertEquals(EntregaAlvoEstado.INICIADO, alvo.getEstado());
        // Only the target for schemaFilho is assigned a service, the fixture app's id; the other
        // one has none.
        DeliveryOrderAlvo filho = alvos.stream().filter(a -> a.getConfigSchema().getId().equals(plan.schemaFilho.getId())).findFirst().get();
        assertEquals(plan.tree.app.getId(), filho.getServicoEncarregado());
        assertNull(alvos.stream().filter(a -> a != filho).findFirst().get().getServicoEncarregado());
        assertEquals(alvo.getId(), service.getEntregaAlvoByDeliveryOrderId(alvo.getDeliveryOrder().getId()).getId());

        // Every target is marked EM_EXECUCAO and merged first, so that the per-branch preparation
        // below can be seen to reset just the chosen target to NONE while the other stays
        // EM_EXECUCAO.
        alvos.forEach(a -> a.setEstado(DeliveryOrderAlvoEstado.EM_EXECUCAO));
        alvo = Container.get(EntregaAlvoService.class).getRepository().merge(alvo);
        alvo = Container.get(EntregaService.class).preparaDeliveryOrderDaEntregaAlvoPorFilial(alvo, filho.getId());
        assertEquals(DeliveryOrderAlvoEstado.NONE, alvo.getDeliveryOrder().getAlvos().stream().filter(a -> a.getId().equals(filho.getId())).findFirst().get().getEstado());
        assertEquals(1, alvo.getDeliveryOrder().getAlvos().stream().filter(a -> a.getEstado() == DeliveryOrderAlvoEstado.EM_EXECUCAO).count());

        // The ids are sorted because only the set matters: a full re-preparation keeps the same
        // targets but resets all of them to NONE.
        List<String> ids = alvo.getDeliveryOrder().getAlvos().stream().map(DeliveryOrderAlvo::getId).sorted().collect(Collectors.toList());
        EntregaAlvo reset = prepara(plan.alvo1);
        assertEquals(ids, reset.getDeliveryOrder().getAlvos().stream().map(DeliveryOrderAlvo::getId).sorted().collect(Collectors.toList()));
        assertTrue(reset.getDeliveryOrder().getAlvos().stream().allMatch(a -> a.getEstado() == DeliveryOrderAlvoEstado.NONE));
        assertEquals(1, service.getSchemasForUpdateByDeliveryOrderAlvo(filho).size());
    }

    @Test
    public void contentQueriesAndMissingDbRevisions() {
        EntregaAlvo alvo = prepara(plan.alvo1);
        Entrega entrega = alvo.getEstagio().getEntrega();
        // The app version "17.10" comes from the fixture's content.
        assertEquals("17.10", service.getConteudoAppInfoVersionByEntrega(entrega));
        List<String> artefatos = service.getArtefatosByEntrega(entrega).stream().map(Artefato::getNome).sorted().collect(Collectors.toList());
        assertEquals(java.util.Arrays.asList("Script", "app"), artefatos);

        // Adding the missing DB contents appends the revisions in the order 6, 4, 5, as they
        // appear in the delivery's contents.
        service.addConteudoDbFaltante(alvo, alvo.getDeliveryOrder().getAlvos().get(0));
        assertEquals(java.util.Arrays.asList("6", "4", "5"), entrega.getConteudos().stream().filter(ConteudoDb.class::isInstance)
                .map(c -> ((ConteudoDb) c).getRevisao().getRevisaoBanco().toString()).collect(Collectors.toList()));
        // Cleaning the extra content leaves the revision at index 1 without its product and
        // without its artifacts' DB revisions.
        service.limpaConteudoSobrante(entrega);
        assertNull(((ConteudoDb) entrega.getConteudos().get(1)).getRevisao().getProduto());
        assertNull(((ConteudoDb) entrega.getConteudos().get(1)).getRevisao().getArtefatos().get(0).getDbRevisions());

        // Once the first content is removed, the version query falls back to "-".
        entrega.getConteudos().remove(0);
        assertEquals("-", service.getConteudoAppInfoVersionByEntrega(entrega));
    }

    @Test
    public void lastEntregaAndDtos() throws Exception {
        // The short pause keeps the second fixture's creation time apart from the one built in
        // @Before.
        Thread.sleep(5);
        EntregaPlan newer = new EntregaPlan(0);
        String produtoId = plan.tree.produto.getId();
        // The latest delivery for the first company and product is the plan's. For a product with
        // no delivery under that company, the query returns an empty string rather than null.
        assertEquals(plan.entrega.getId(), service.getLastEntregaIdByEmpresa(plan.tree.empresa.getId(), produtoId));
        assertEquals("", service.getLastEntregaIdByEmpresa(plan.tree.empresa.getId(), newer.tree.produto.getId()));

        EntregaDTO dto = service.getEntregaDTO(plan.entrega.getId());
        assertEquals(1, (int) dto.getEstagioAtual().getOrdemExecucao());
        assertEquals(1, service.getEntregasDTOByProduto(Container.get(ProdutoService.class).findOne(produtoId)).size());

        // A second delivery on the same plan comes first in the product's DTO list and is the
        // latest delivery. Once it is cancelled, the latest falls back to the plan's own delivery.
        Entrega second = new Entrega();
        second.setPlano(dto.getEntrega().getPlano());
        Container.get(EntregaRepository.class).merge(second);
        List<EntregaDTO> dtos = Container.get(EntregaService.class).getEntregasDTOByProduto(dto.getEntrega().getPlano().getProduto());
        assertEquals(second.getId(), dtos.get(0).getEntrega().getId());
        assertEquals(second.getId(), service.getUltimaEntrega(dto.getEntrega().getPlano().getProduto()).get().getId());
        service.cancelaEntrega(Container.get(EntregaService.class).findOne(second.getId()));
        assertEquals(plan.entrega.getId(), Container.get(EntregaService.class).getUltimaEntrega(dto.getEntrega().getPlano().getProduto()).get().getId());
    }

    @Test
    public void savesStagesAndMergesWithoutAttributes() {
        Entrega entrega = Container.get(EntregaService.class).findOne(plan.entrega.getId());
        // Saving a new stage with order 3 adds it to the delivery's stages, raising the count from
        // 2 to 3.
        EstagioExecucaoEntrega estagio = new EstagioExecucaoEntrega();
        estagio.setOrdemExecucao(3);
        estagio.setEntrega(entrega);
        service.saveAlvosEntrega(estagio);
        assertEquals(3, Container.get(EntregaService.class).findOne(plan.entrega.getId()).getEstagios().size());

        // The detached copy has only an id, plan and state. The merge raises the version and
        // stores the state but leaves the stored stages alone, so the count stays at 3.
        Entrega detached = new Entrega();
        detached.setId(plan.entrega.getId());
        detached.setPlano(entrega.getPlano());
        detached.setEstado(EntregaEstado.INICIADA);
        Entrega merged = Container.get(EntregaRepository.class).reattachThenMergeWithoutAttributes(detached);
        assertNotEquals(0, merged.getVersion());
        assertEquals(EntregaEstado.INICIADA, Container.get(EntregaService.class).findOne(plan.entrega.getId()).getEstado());
        assertEquals(3, Container.get(EntregaService.class).findOne(plan.entrega.getId()).getEstagios().size());
    }
}
