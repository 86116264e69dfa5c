/*
 * Tests DeliveryOrderService and workflow savepoints over a fresh EntregaPlan for each test.
 * Before each test a third EntregaAlvo is stored in stage 2 but aimed at the tree's company.
 * Delivery orders are then prepared for it and for stage 1's alvo, so both orders cover the same
 * schemas. main() picks an order's alvo for the tree schema, and workflow() saves a workflow bean
 * for an alvo, a kind and a start time.
 */
package py.com.datapar.maestro.domain.entrega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import py.com.datapar.maestro.core.contract.rest.dto.DeliveryOrderAlvoDTO;
import py.com.datapar.maestro.domain.Container;
import py.com.datapar.maestro.domain.EntregaPlan;
import py.com.datapar.maestro.domain.cliente.service.ConfigSchemaService;
import py.com.datapar.maestro.domain.commons.model.vo.DeliveryOrderAlvoEstado;
import py.com.datapar.maestro.domain.entrega.model.DeliveryOrderAlvo;
import py.com.datapar.maestro.domain.entrega.model.EntregaAlvo;
import py.com.datapar.maestro.domain.entrega.repository.DeliveryOrderAlvoRepository;
import py.com.datapar.maestro.domain.entrega.service.DeliveryOrderService;
import py.com.datapar.maestro.domain.entrega.service.EntregaAlvoService;
import py.com.datapar.maestro.domain.entrega.service.EntregaService;
import py.com.datapar.maestro.domain.workflow.model.WorkflowBean;
import py.com.datapar.maestro.domain.workflow.model.WorkflowInstance.ProcessorKind;
import py.com.datapar.maestro.domain.workflow.model.WorkflowKey;
import py.com.datapar.maestro.domain.workflow.service.WorkflowBeanService;

/**
 * Delivery orders of two entrega alvos of the same company, and the workflows of their alvos.
 */
public class DeliveryOrderServiceTest {

    private EntregaPlan plan;
    private EntregaAlvo first;
    private EntregaAlvo second;

    @Before
    public void prepare() {
        plan = new EntregaPlan(0);
        EntregaAlvo again = new EntregaAlvo();
        again.setEmpresa(plan.tree.empresa);
        // Shares stage 2 with alvo2 but targets the tree's company instead of the second one.
        again.setEstagio(plan.alvo2.getEstagio());
        Container.get(EntregaAlvoService.class).grava(again);
        first = prepara(plan.alvo1);
        second = prepara(again);
    }

    private static EntregaAlvo prepara(EntregaAlvo alvo) {
        // The alvo is read back from the store before its delivery order is prepared, and the
        // returned alvo is kept for its order.
        return Container.get(EntregaService.class).preparaDeliveryOrderDaEntregaAlvo(Container.get(EntregaAlvoService.class).findOne(alvo.getId()));
    }

    private DeliveryOrderAlvo main(EntregaAlvo alvo) {
        // The tree schema's id picks a single alvo, even though a schema of the same name sits in
        // the other branch.
        return alvo.getDeliveryOrder().getAlvos().stream()
                .filter(a -> a.getConfigSchema().getId().equals(plan.tree.schema.getId())).findFirst().get();
    }

    /**
     * savepoint is expected to insert or update by correlated id and kind, as the last test
     * checks.
     */
    private static WorkflowBean workflow(DeliveryOrderAlvo alvo, ProcessorKind kind, long start) {
        WorkflowBean bean = new WorkflowBean();
        bean.setCorrelatedId(alvo.getId());
        bean.setProcessorKind(kind);
        bean.setStageStart(new Date(start));
        Container.get(WorkflowBeanService.class).savepoint(bean);
        return bean;
    }

    @After
    public void release() {
        Container.release();
    }

    @Test
    public void alvosDtoSortedByBranchAndEntregaAlvoOfAlvo() {
        List<DeliveryOrderAlvoDTO> dtos = Container.get(DeliveryOrderService.class).getAlvosDTOByDeliveryOrder(first.getDeliveryOrder().getId());
        // Only the child app's schema, in "A Filial", followed by the tree schema, in "Z Filial",
        // are expected; the inactive and same-name schemas yield no entries.
        assertEquals(Arrays.asList(plan.schemaFilho.getId(), plan.tree.schema.getId()), dtos.stream().map(d -> d.getId())
                .map(id -> Container.get(DeliveryOrderAlvoRepository.class).findOne(id).getConfigSchema().getId()).collect(Collectors.toList()));
        // The second entry is the tree schema, whose app version is 17.9.
        assertEquals("17.9", dtos.get(1).getLatestVersionApp());
        // An empty order id gives null rather than an empty list.
        assertNull(Container.get(DeliveryOrderService.class).getAlvosDTOByDeliveryOrder(""));
        assertEquals(second.getId(), Container.get(DeliveryOrderService.class).getEntregaAlvoByDeliveryAlvo(main(second)).getId());
    }

    @Test
    public void runningAlvoOfSchemaIsTheOneWhoseWorkflowStartedLast() {
        long now = System.currentTimeMillis();
        for (EntregaAlvo alvo : new EntregaAlvo[]{first, second}) {
            DeliveryOrderAlvo doAlvo = Container.get(DeliveryOrderAlvoRepository.class).findOne(main(alvo).getId());
            doAlvo.setEstado(DeliveryOrderAlvoEstado.EM_EXECUCAO);
            Container.get(DeliveryOrderAlvoRepository.class).merge(doAlvo);
            // first's workflow starts now and second's starts 60000 ms, one minute, earlier.
            workflow(doAlvo, ProcessorKind.Entrega, alvo == first ? now : now - 60000);
        }
        DeliveryOrderAlvo running = Container.get(DeliveryOrderService.class)
                .getAlvoEmExecucaoByConfigSchema(Container.get(ConfigSchemaService.class).findOne(plan.tree.schema.getId()));
        // Both alvos are running on the same schema, and the one whose workflow started later is
        // returned.
        assertEquals(main(first).getId(), running.getId());
        // No alvo of the child app's schema is running, so none is returned.
        assertNull(Container.get(DeliveryOrderService.class)
                .getAlvoEmExecucaoByConfigSchema(Container.get(ConfigSchemaService.class).findOne(plan.schemaFilho.getId())));
    }

    @Test
    public void savepointKeepsOneWorkflowRowPerEntregaAlvoAndNoneForConfig() {
        DeliveryOrderAlvo alvo = main(first);
        WorkflowBean saved = workflow(alvo, ProcessorKind.Entrega, 1000);
        // The lookup key is the alvo id plus the processor kind.
        WorkflowKey key = new WorkflowKey(alvo.getId(), ProcessorKind.Entrega);
        WorkflowBean stored = Container.get(WorkflowBeanService.class).getByWorkflowKey(key);
        assertEquals(1000, stored.getStageStart().getTime());

        // Saving again for the same alvo and kind keeps the row and moves its start from 1000 to
        // 2000 ms.
        workflow(alvo, ProcessorKind.Entrega, 2000);
        WorkflowBean updated = Container.get(WorkflowBeanService.class).getByWorkflowKey(key);
        assertEquals(stored.getId(), updated.getId());
        assertEquals(2000, updated.getStageStart().getTime());

        // A Config-kind savepoint is expected to leave no row, so neither kind finds one for
        // second's alvo, and an unknown id finds nothing either.
        workflow(main(second), ProcessorKind.Config, 3000);
        assertNull(Container.get(WorkflowBeanService.class).getByWorkflowKey(new WorkflowKey(main(second).getId(), ProcessorKind.Entrega)));
        assertNull(Container.get(WorkflowBeanService.class).getByWorkflowKey(new WorkflowKey(main(second).getId(), ProcessorKind.Config)));
        assertNull(Container.get(WorkflowBeanService.class).getByWorkflowKey(new WorkflowKey("nenhum", ProcessorKind.Entrega)));
        assertEquals(saved.getCorrelatedId(), updated.getCorrelatedId());
    }
}
