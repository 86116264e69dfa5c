/*
 * JPA entity for the AUDITORIA.AUDDISC table, whose only column CTABDISC is also its primary key;
 * the named query findByTab selects rows whose CTABDISC equals the :CTABDISC parameter.
 */
package py.com.datapar.maestro.domain.cliente;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PersistenceUnit;
import javax.persistence.Table;

@Entity
@NamedQueries({
        @NamedQuery(name = "findByTab", query = "SELECT c FROM AUDDISC c WHERE c.CTABDISC = :CTABDISC")}
)
@Table(name = "AUDDISC", schema = "AUDITORIA")
@PersistenceUnit(unitName = "DynManager1")
public class AUDDISC {

    // updatable = false means CTABDISC is written only on insert, so changing it on a managed
    // entity does not rewrite the row.
    @Id
    @Column(name = "CTABDISC", unique = true, nullable = false, insertable = true,
            updatable = false, length = 255, scale = 0, precision = 0)
    private String CTABDISC;

    public String getCTABDISC() {
        return CTABDISC;
    }

    public void setCTABDISC(String CTABDISC) {

        this.CTABDISC = CTABDISC;
    }

    // Chainable form of setCTABDISC: it makes the same assignment and returns this.
    public AUDDISC CTABDISC(String CTABDISC) {
        this.CTABDISC = CTABDISC;
        return this;
    }

}
