package py.com.datapar.maestro.lib.helper;

import py.com.datapar.maestro.lib.utils.Lazy;
import py.com.datapar.maestro.lib.utils.LazyInjector;

public class XMaestro {

    /**
     * The container's bean of that type, looked up on first use, from any thread.
     */
    public static <T> Lazy<T> getLazy(Class<T> tClass) {
        return new LazyInjector<>(tClass);
    }
}
