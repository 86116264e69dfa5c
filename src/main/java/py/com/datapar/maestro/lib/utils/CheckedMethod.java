package py.com.datapar.maestro.lib.utils;

/**
 * A functional interface analogous to {@link java.util.concurrent.Callable}.
 *
 */
@FunctionalInterface
public interface CheckedMethod<T> {

    /**
     * Gets a result.
     *
     * @return a result
     * @throws Exception if unable to compute a result
     */
    T get() throws Exception;
}
