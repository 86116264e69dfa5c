package py.com.datapar.maestro.core.contract.spi;

/**
 * Named values such as DomainConts.CLIENTE_SERVIDOR_HOST.
 */
public interface VariableManager {

    void register(String key, String value);

    String getValue(String key);
}
