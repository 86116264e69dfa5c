/*
 * Kind of the running server, as ConfigManager reports it.
 */
package py.com.datapar.maestro.domain.commons.model.vo;

public enum TipoServidor {
    PLATFORM, MASTER
}
