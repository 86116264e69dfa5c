package py.com.datapar.maestro.domain.cliente.model;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import lombok.Getter;
import lombok.Setter;
import py.com.datapar.maestro.domain.commons.model.EntityWithIdentity;
import py.com.datapar.maestro.domain.produto.model.Produto;

/**
 * A product installed in a database schema of a branch, served by an app service.
 */
@Getter
@Setter
@Entity
public class ConfigSchema extends EntityWithIdentity {

    @Basic
    private String schemaName;

    @Basic
    private boolean schemaTestEnabled;

    @ManyToOne
    private ServicoApp servicoAPP;

    @ManyToOne
    private ServicoDb servicoDB;

    @ManyToOne
    private Produto produto;

    @ManyToOne
    private Filial filial;

    @Basic
    private String latestVersionApp;

    @Basic
    private String latestDbRevision;

    @Basic
    private Date dataUpdatedApp;

    @Basic
    private Date dataUpdatedDb;

    /**
     * The same schema of the same database seen from several branches gives the same key.
     */
    public String getHashCode() {
        return (servicoDB == null ? "" : servicoDB.getId()) + "/" + schemaName.toUpperCase();
    }
}
