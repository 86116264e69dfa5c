/*
 * Flattens a DeliveryOrderAlvo for REST exchange. It copies the alvo's id, state and workflow, and
 * lifts four version fields from its config schema to the top level. Lombok supplies the
 * accessors, a builder and a package-private all-args constructor. @ConstructorProperties exposes
 * that constructor to Jackson.
 */
package py.com.datapar.maestro.core.contract.rest.dto;

import java.beans.ConstructorProperties;
import java.util.Date;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import py.com.datapar.maestro.domain.commons.model.vo.DeliveryOrderAlvoEstado;
import py.com.datapar.maestro.domain.entrega.model.DeliveryOrderAlvo;
import py.com.datapar.maestro.domain.workflow.model.WorkflowBean;

/**
 * Data Transfer Object utilizado para interconsultar datos del alvo del delivery order.
 */
@Getter @Setter
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE, onConstructor=@__(@ConstructorProperties({
     "id", "estado", "workflow", "latestVersionApp", "dataUpdatedApp", "latestDbRevision", "dataUpdatedDb"
})))
public class DeliveryOrderAlvoDTO {
    private String id;

    private DeliveryOrderAlvoEstado estado;

    private WorkflowBean workflow;

    private String latestVersionApp;

    // Pairs with latestVersionApp as the time the application version was recorded.
    private Date dataUpdatedApp;

    private String latestDbRevision;

    // Pairs with latestDbRevision as the time the database revision was recorded.
    private Date dataUpdatedDb;

    /**
     * The alvo with the versions its schema holds now.
     */
    public DeliveryOrderAlvoDTO(DeliveryOrderAlvo alvo) {
        // Reads getConfigSchema() once per field. A null schema therefore throws
        // NullPointerException before any field is set.
        this(alvo.getId(), alvo.getEstado(), alvo.getWorkflow(), alvo.getConfigSchema().getLatestVersionApp(),
                alvo.getConfigSchema().getDataUpdatedApp(), alvo.getConfigSchema().getLatestDbRevision(),
                alvo.getConfigSchema().getDataUpdatedDb());
    }
}
