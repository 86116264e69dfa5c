package py.com.datapar.maestro.lib.utils;

/**
 * A value made by its supplier on first use and kept afterwards.
 */
public class Lazy<T> implements ConcurrentInitializer<T> {

    private CheckedMethod<T> supplier;
    private volatile T value;

    public void setSupplier(CheckedMethod<T> supplier) {
        this.supplier = supplier;
    }

    @Override
    public T get() throws Exception {
        if (value == null) {
            synchronized (this) {
                if (value == null) {
                    value = supplier.get();
                }
            }
        }
        return value;
    }

    /**
     * As get, with a failure of the supplier wrapped in a RuntimeException.
     */
    public T getIt() {
        try {
            return get();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
