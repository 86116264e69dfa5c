/*
 * App-type Servico that builds host:port addresses from its server and names its parent as the
 * service delivering to it.
 */
package py.com.datapar.maestro.domain.cliente.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.OneToMany;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
public class ServicoApp extends Servico {

    /**
     * Ignored in JSON, so a serialised service leaves out its schemas and their back references.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "servicoAPP")
    private List<ConfigSchema> configSchema = new ArrayList<>();

    /**
     * Needs a servidor; a null one throws NullPointerException, unlike getPrettyName.
     */
    public String getHostWithPort() {
        return getServidor().getHost() + ":" + getPorta();
    }

    public String getInternalHostWithPort() {
        // Example: host H, internalHost null, port 8080 gives H:8080.
        String internalHost = getServidor().getInternalHost();
        return (internalHost == null ? getServidor().getHost() : internalHost) + ":" + getPorta();
    }

    /**
     * The service that delivers to this one: its parent, or none (the platform) at the top.
     */
    public String getEncarregadoId() {
        return getParent() == null ? null : getParent().getId();
    }
}
