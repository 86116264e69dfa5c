package py.com.datapar.maestro.lib.utils;

/**
 * Source of a managed object whose creation may throw.
 */
interface ConcurrentInitializer<T> {

    /**
     * Gets the managed object.
     *
     * @return the managed object
     * @throws Exception        if an error occurs during initialization of the
     *                          object
     */
    T get() throws Exception;
}
