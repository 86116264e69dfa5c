package py.com.datapar.maestro.core.contract.spi;

import py.com.datapar.maestro.domain.commons.model.MaestroAppConfig;
import py.com.datapar.maestro.domain.commons.model.vo.TipoServidor;

/**
 * The running server's configuration; the application that uses this library hands it in.
 */
public interface ConfigManager {

    TipoServidor getTipoServidor();

    MaestroAppConfig getAppConfig();
}
