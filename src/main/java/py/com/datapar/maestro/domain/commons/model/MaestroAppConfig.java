package py.com.datapar.maestro.domain.commons.model;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;
import py.com.datapar.maestro.domain.cliente.model.ServicoApp;

/**
 * Configuration of the running maestro application: its own app service and the platform address.
 */
@Getter
@Setter
@Accessors(chain = true)
public class MaestroAppConfig {

    private ServicoApp servicoMaestroApp;

    /**
     * host:port of the platform server.
     */
    private String maestroplatURI;
}
