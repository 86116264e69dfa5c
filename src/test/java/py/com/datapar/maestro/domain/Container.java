package py.com.datapar.maestro.domain;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.inject.Instance;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

/**
 * One Weld SE container for the test JVM, over the persistence unit's H2 database. The beans taken
 * are destroyed by release, as a server destroys a request's beans at its end.
 */
public class Container {

    private static WeldContainer container;
    private static final List<Runnable> taken = new ArrayList<>();

    public static synchronized <T> T get(Class<T> type) {
        if (container == null) {
            container = new Weld().initialize();
        }
        Instance<T> instance = container.select(type);
        T bean = instance.get();
        taken.add(() -> instance.destroy(bean));
        return bean;
    }

    public static synchronized void release() {
        taken.forEach(Runnable::run);
        taken.clear();
    }
}
