/*
 * JPA entity for MAESTRO_CONFIGSCHEMA, keyed by produto, holding a product's version, its minimum
 * and current DB revision, the dates those were updated, and an optional service URL. The named
 * query findByProduto fetches a row by that key. Every column has a plain getter and setter.
 * produto and servicoAppURL also have chainable setters that call the plain setters and return
 * this. toString prints every field.
 */
package py.com.datapar.maestro.domain.cliente;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PersistenceUnit;
import javax.persistence.Table;

@Entity
@NamedQueries({
 @NamedQuery(name = "findByProduto", query = "SELECT c FROM MaestroConfigSchema c WHERE c.produto = :produto")}
  )
@Table(name = "MAESTRO_CONFIGSCHEMA")
@PersistenceUnit(unitName = "DynManager1")

public class MaestroConfigSchema {


    // Primary key with updatable = false, so a changed produto on a managed instance is not
    // written back; a different product needs a new row.
    @Id
    @Column(name = "produto", unique = true, nullable = false, insertable = true,
            updatable = false, length = 255, scale = 0, precision = 0)
    private String produto;
    // nullable = false in the column mapping and @Basic(optional = false) both mark productVersion
    // as required, so it must be set before the entity is persisted.
    @Column(name = "productVersion", unique = false, nullable = false, insertable = true,
            updatable = true, length = 255, scale = 0, precision = 0)
    @Basic(optional = false)
    private String productVersion;
    // Required Date column, mapped with the same attribute set as the String columns.
    @Column(name = "productDateUpdated", unique = false, nullable = false, insertable = true,
            updatable = true, length = 255, scale = 0, precision = 0)
    @Basic(optional = false)
    private  Date productDateUpdated;
    // Stored as a String, like dbRevision, so the entity itself does no ordering or comparison
    // between the two revisions.
    @Column(name = "prodRevisionDBMin", unique = false, nullable = true, insertable = true,
            updatable = true, length = 255, scale = 0, precision = 0)
    @Basic(optional = false)
    private String prodRevisionDBMin;

    @Column(name = "dbRevision", unique = false, nullable = false, insertable = true,
            updatable = true, length = 255, scale = 0, precision = 0)
    @Basic(optional = false)
    private String dbRevision;

    @Column(name = "dbDateUpdated", unique = false, nullable = false, insertable = true,
            updatable = true, length = 255, scale = 0, precision = 0)
    @Basic(optional = false)
    private  Date dbDateUpdated;

    // The only column here marked optional in both the column mapping and @Basic, so a row may
    // have no service URL.
    @Column(name = "servicoAppURL", unique = false, nullable = true, insertable = true,
            updatable = true, length = 255, scale = 0, precision = 0)
    @Basic(optional = true)
    private  String  servicoAppURL;



    public String getProduto() {
        return produto;
    }

    public void setProduto(String produto) {
        this.produto = produto;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public Date getProductDateUpdated() {
        return productDateUpdated;
    }

    public void setProductDateUpdated(Date productDateUpdated) {
        this.productDateUpdated = productDateUpdated;
    }

    public String getProdRevisionDBMin() {
        return prodRevisionDBMin;
    }

    public void setProdRevisionDBMin(String prodRevisionDBMin) {
        this.prodRevisionDBMin = prodRevisionDBMin;
    }

    public String getDbRevision() {
        return dbRevision;
    }

    public void setDbRevision(String dbRevision) {
        this.dbRevision = dbRevision;
    }

    public Date getDbDateUpdated() {
        return dbDateUpdated;
    }

    public void setDbDateUpdated(Date dbDateUpdated) {
        this.dbDateUpdated = dbDateUpdated;
    }

    public void setServicoAppURL(String servicoAppURL) {
        this.servicoAppURL = servicoAppURL;
    }

    public String getServicoAppURL() {

        return servicoAppURL;
    }

    // Goes through setServicoAppURL rather than assigning directly, so the chained and plain
    // setters share one code path.
    public MaestroConfigSchema servicoAppURL(String servicoAppURL) {
        setServicoAppURL(servicoAppURL);
        return this;
    }

    public MaestroConfigSchema produto(String produto) {
        setProduto(produto);
        return this;
    }
    // String fields are wrapped in single quotes and dates use Date.toString; for example produto
    // X prints as produto='X', and a null string field prints as 'null'.
    @Override
    public String toString() {
        return "MaestroConfigSchema{" +
                "produto='" + produto + '\'' +
                ", productVersion='" + productVersion + '\'' +
                ", productDateUpdated=" + productDateUpdated +
                ", prodRevisionDBMin='" + prodRevisionDBMin + '\'' +
                ", dbRevision='" + dbRevision + '\'' +
                ", dbDateUpdated=" + dbDateUpdated +
                ", servicoAppURL='" + servicoAppURL + '\'' +
                '}';
    }
}
