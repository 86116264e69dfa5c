/*
 * Wraps a MaestroAppConfig so it can be returned as a REST payload. The constructor requires the
 * config, since no no-arg constructor exists.
 */
package py.com.datapar.maestro.core.contract.rest.dto;

import py.com.datapar.maestro.domain.commons.model.MaestroAppConfig;

public class AppConfigDTO {

    MaestroAppConfig maestroAppConfig;

    public AppConfigDTO(MaestroAppConfig maestroAppConfig) {
        this.maestroAppConfig = maestroAppConfig;
    }

    public MaestroAppConfig getMaestroAppConfig() {
        return maestroAppConfig;
    }

    public void setMaestroAppConfig(MaestroAppConfig maestroAppConfig) {
        this.maestroAppConfig = maestroAppConfig;
    }
}
