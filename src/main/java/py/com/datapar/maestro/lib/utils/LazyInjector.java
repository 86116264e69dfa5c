package py.com.datapar.maestro.lib.utils;

import javax.enterprise.inject.spi.CDI;

/**
 * Lazy subclass whose value is looked up through CDI on first access.
 */
public class LazyInjector<T> extends Lazy<T> {

    public LazyInjector(Class<T> tClass) {
        super();

        // The lookup is deferred, so construction itself never calls CDI.current().
        this.setSupplier(() -> {
            return CDI.current().select(tClass).get();
        });
    }

}
