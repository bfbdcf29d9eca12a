/*
 * Wraps a Provider so its get() runs at most once and later calls return the cached result, using
 * double-checked locking on volatile fields.
 */
package cn.com.lorvatix.sdk.hke.util;

public final class DoubleCheckProvider<T> implements Provider<T> {

    private static final Object UNINITIALIZED = new Object();

    private volatile Provider<T> provider;
    private volatile Object instance = UNINITIALIZED;

    private DoubleCheckProvider(Provider<T> provider) {
        this.provider = provider;
    }

    public static <U> DoubleCheckProvider<U> of(Provider<U> provider) {
        return new DoubleCheckProvider<>(provider);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final T get() {
        Object local = instance;
        if (local == UNINITIALIZED) {
            synchronized (this) {
                local = instance;
                if (local == UNINITIALIZED) {
                    local = provider.get();
                    Object currentInstance = instance;
                    // If provider.get() re-entered this get() and already stored a different
                    // object, the dependency is circular and this fails.
                    if (currentInstance != UNINITIALIZED && currentInstance != local) {
                        throw new IllegalStateException("Circular dependency");
                    }
                    instance = local;
                    // Drops the delegate once the result is cached; a null result is cached too,
                    // since only the sentinel means not yet computed.
                    provider = null;
                }
            }
        }
        return (T) local;
    }

}
