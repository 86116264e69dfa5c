package py.com.datapar.maestro.domain.workflow.model;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import lombok.Getter;
import lombok.Setter;
import py.com.datapar.maestro.domain.commons.model.EntityWithIdentity;

/**
 * The saved state of a workflow; correlatedId is the id of what it runs for (for Entrega, the
 * DeliveryOrderAlvo).
 */
@Getter
@Setter
@Entity
public class WorkflowBean extends EntityWithIdentity {

    @Basic
    private String correlatedId;

    @Basic
    @Enumerated(EnumType.STRING)
    private WorkflowInstance.ProcessorKind processorKind;

    @Basic
    private Date stageStart;
}
