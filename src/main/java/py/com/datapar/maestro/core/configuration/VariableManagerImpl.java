package py.com.datapar.maestro.core.configuration;

import java.util.HashMap;
import java.util.Map;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Default;

import py.com.datapar.maestro.core.contract.spi.VariableManager;
import py.com.datapar.maestro.domain.resources.DomainConts;

@ApplicationScoped
@Default
public class VariableManagerImpl implements VariableManager {

    public static final DomainConts domain = new DomainConts();

    private Map<String, String> mappedVars = new HashMap<>();//diccionario de <Constante, Variable>

    public VariableManagerImpl() {
    }

    /**
     * First value wins: a key already found in the map or in the process environment is never
     * overwritten, so later register calls for it are ignored.
     */
    @Override
    public void register(String key, String value) {
        //SOLO AGREGAR EL KEY SI NO EXISTE EN EL DICCIONARIO NI EN EL ENTORNO
        if(getValue(key) == null)
            mappedVars.put(key, value);
    }

    /**
     * Registered entries take precedence over environment variables. Returns null when neither
     * holds the key.
     */
    @Override
    public String getValue(String key) {
        //SI SE TRATA DE UNA VARIABLE QUE ESTA EN EL DICCIONARIO, RETORNAR ESA PRIMERO
        if(mappedVars.containsKey(key))
            return mappedVars.get(key);

        //SINO, BUSCAR LA VARIABLE EN EL ENTORNO
        return System.getenv(key);
    }
}
