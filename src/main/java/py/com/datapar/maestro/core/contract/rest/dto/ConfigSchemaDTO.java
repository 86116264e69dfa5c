/*
 * Mutable bean for a configuration schema's state. It pairs the product version with its update
 * date and the database revision with its update date, under configSchemaId. Callers can fill it
 * through the no-arg constructor and setters, or pass all five values at once.
 */
package py.com.datapar.maestro.core.contract.rest.dto;

import java.util.Date;

public class ConfigSchemaDTO {
    private String productVersion;
    /**
     * Date is mutable and is stored by reference. A caller that changes its Date later also
     * changes this object.
     */
    private Date productDateUpdated;
    private String dbRevision;
    private Date dbDateUpdated;
    private String configSchemaId;

    public ConfigSchemaDTO() {
    }

    /**
     * Arguments go version, date, revision, date, id. The two strings and two dates sit next to
     * each other, so swapped arguments still compile.
     */
    public ConfigSchemaDTO(String productVersion, Date productDateUpdated, String dbRevision, Date dbDateUpdated, String configSchemaId) {
        this.productVersion = productVersion;
        this.productDateUpdated = productDateUpdated;
        this.dbRevision = dbRevision;
        this.dbDateUpdated = dbDateUpdated;
        this.configSchemaId = configSchemaId;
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

    public String getConfigSchemaId() {
        return configSchemaId;
    }

    public void setConfigSchemaId(String configSchemaId) {
        this.configSchemaId = configSchemaId;
    }

}
