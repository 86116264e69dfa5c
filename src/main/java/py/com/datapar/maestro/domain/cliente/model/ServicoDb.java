/*
 * Database-type Servico holding its engine, DBA credentials and the schemas it hosts, and building
 * a connection URL from a shared template.
 */
package py.com.datapar.maestro.domain.cliente.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.OneToMany;

import lombok.Getter;
import lombok.Setter;
import py.com.datapar.maestro.domain.commons.model.vo.BancoUtilizado;
import py.com.datapar.maestro.domain.resources.DomainConts;
import py.com.datapar.maestro.lib.helper.XFormater;

@Getter
@Setter
@Entity
public class ServicoDb extends Servico {

    /**
     * Stored by constant name, so renaming ORACLE or POSTGRESQL breaks rows already stored.
     */
    @Basic
    @Enumerated(EnumType.STRING)
    private BancoUtilizado bancoUtilizado;

    @Basic
    private String userdbaLogin;

    @Basic
    private String userdbaPassword;

    /**
     * Inverse side of ConfigSchema.servicoDB; ignored in JSON because ConfigSchema serialises its
     * servicoDB, and the two would loop.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "servicoDB")
    private List<ConfigSchema> configSchemas = new ArrayList<>();

    /**
     * The connection URL with its server's host in place of the CLIENTE_SERVIDOR_HOST variable.
     */
    public String buildConnectionURL() {
        // String.replace swaps every occurrence of the variable as XFormater formats it, as
        // literal text with no regex. A missing servidor throws NullPointerException.
        return DomainConts.CONNECTION_URL_SERVICO_DB.replace(
                XFormater.formatAsVariable(DomainConts.CLIENTE_SERVIDOR_HOST), getServidor().getHost());
    }
}
