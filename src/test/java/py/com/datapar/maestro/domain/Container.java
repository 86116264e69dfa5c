package py.com.datapar.maestro.domain;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

/**
 * One Weld SE container for the test JVM, over the persistence unit's H2 database.
 */
public class Container {

    private static WeldContainer container;

    public static synchronized <T> T get(Class<T> type) {
        if (container == null) {
            container = new Weld().initialize();
        }
        return container.select(type).get();
    }
}
