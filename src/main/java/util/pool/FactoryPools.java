package util.pool;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory methods for {@link Pools.Pool} instances that create new objects on demand
 * and reset objects when they are released.
 */
public final class FactoryPools {
    private static final String TAG = "FactoryPools";

    /**
     * Shared do-nothing resetter; it never touches its argument, so one instance can be cast to
     * any element type.
     */
    private static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
            // Do nothing.
        }
    };

    /**
     * An interface that can be used to create new instances of T for a
     * {@link Pools.Pool}.
     *
     * @param <T> The type of object that will be kept in the pool.
     */
    public interface Factory<T> {
        /**
         * Return a new instance of the object that will be kept in the pool.
         */
        T create();
    }

    /**
     * An interface to implement for objects that maintain state and should be reset before reuse.
     */
    public interface Poolable {
        /**
         * Returns the {@link StateTracker} tracking whether or not this object has been pooled.
         */
        StateTracker getTracker();
    }

    /**
     * An interface that can be used to reset objects before they are re-added to a pool.
     *
     * @param <T> The type of object that will be reset.
     */
    public interface Resetter<T> {
        void reset(T object);
    }

    /**
     * Poolable objects get no content reset here; their release state is still flipped by
     * ResettingPool through the tracker.
     */
    private static <T extends Poolable> Pools.Pool<T> withDefaultResetter(
            Pools.Pool<T> pool, Factory<T> factory) {
        return wrapWithResetter(pool, factory, FactoryPools.<T>noOpResetter());
    }

    private static <T> Pools.Pool<T> wrapWithResetter(Pools.Pool<T> pool,
                                                       Factory<T> factory, Resetter<T> resetter) {
        return new ResettingPool<>(pool, factory, resetter);
    }

    /**
     * Unchecked cast is sound because NO_OP_RESETTER ignores the object it receives.
     */
    @SuppressWarnings({"unchecked", "TypeParameterUnusedInFormals"})
    private static <T> Resetter<T> noOpResetter() {
        return (Resetter<T>) NO_OP_RESETTER;
    }

    /**
     * Returns a pool backed by a {@link Pools.SimplePool}.
     *
     * @param size    The size of the pool.
     * @param factory The factory.
     * @param <T>     The type of the component.
     */
    public static <T extends Poolable> Pools.Pool<T> createSimplePool(int size,
                                                                      Factory<T> factory) {
        return withDefaultResetter(new Pools.SimplePool<T>(size), factory);
    }

    /**
     * Returns a pool backed by a
     * {@link Pools.SynchronizedPool}.
     *
     * @param size    The size of the pool.
     * @param factory The factory for the pool.
     * @param <T>     The type of the component.
     */
    public static <T extends Poolable> Pools.Pool<T> createSynchronizedPool(
            int size, Factory<T> factory) {
        return withDefaultResetter(new Pools.SynchronizedPool<T>(size), factory);
    }

    /**
     * Returns a {@link Pools.SynchronizedPool} of lists.
     */
    public static <T> Pools.Pool<List<T>> createDefaultListPool() {
        // Default cap of 20 lists kept for reuse; acquiring beyond that still creates new lists,
        // and the extras are simply not retained on release.
        return createListPool(20 /* maxPoolSize */);
    }

    /**
     * Returns a {@link Pools.SynchronizedPool} of lists that are cleared on release.
     */
    public static <T> Pools.Pool<List<T>> createListPool(int size) {
        Pools.Pool<List<T>> pool = new Pools.SynchronizedPool<List<T>>(size);
        Factory<List<T>> factory = new Factory<List<T>>() {
            @Override
            public List<T> create() {
                return new ArrayList<>();
            }
        };
        Resetter<List<T>> resetter = new Resetter<List<T>>() {
            @Override
            public void reset(List<T> list) {
                // Clearing on release means a reused list always starts empty and does not hold
                // references to old elements.
                list.clear();
            }
        };
        return wrapWithResetter(pool, factory, resetter);
    }

    /**
     * Decorates a pool so acquire never returns null and released objects are reset before being
     * stored.
     */
    private static final class ResettingPool<T> implements Pools.Pool<T> {
        private final Pools.Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        ResettingPool(Pools.Pool<T> pool, Factory<T> factory,
                      Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            // An empty backing pool yields null, so a fresh object is built from the factory
            // instead.
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }
            // Marking acquired objects as not released lets checkReleased calls on them pass until
            // the next release.
            if (result instanceof Poolable) {
                ((Poolable) result).getTracker().setReleased(false /*isReleased*/);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            // The object is flagged released and reset before it goes back into the pool, even if
            // the backing pool is full and rejects it.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getTracker().setReleased(true /*isReleased*/);
            }
            resetter.reset(instance);
            // Returns false when the backing pool has no room; the object has still been reset and
            // marked released.
            return pool.release(instance);
        }
    }
}
