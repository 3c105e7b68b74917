package com.amazon.tv.util;

import java.util.ArrayList;

/**
 * A finite pool of instances.
 * 
 */
public final class FinitePool<T> {

    /**
     * The pool.
     */
    public final ArrayList<T> mItemPool;

    /**
     * The maximum size of the pool.
     */
    public final int mPoolSize;

    /**
     * Factory for creating new items.
     */
    private final Factory<T> mItemFactory;

    public FinitePool(Factory<T> itemFactory) {
        mItemFactory = itemFactory;
        mPoolSize = 10;
        // 10 is only the initial capacity of the list.
        mItemPool = new ArrayList<T>(mPoolSize);
    }

    /**
     * Acquires an item from the pool if one is available or a new one if the pool is empty.
     * 
     * @return An acquired or created item.
     */
    public final T acquire() {
        synchronized (mItemPool) {
            if (!mItemPool.isEmpty()) {
                // Takes the oldest item from the front, which shifts the rest down.
                return mItemPool.remove(0);
            }
        }
        // Created outside the lock so a slow factory does not block other callers.
        return mItemFactory.create();
    }

    /**
     * Factory used by the pool to create new items.
     */
    public interface Factory<T> {

        /**
         * @return A new instance.
         */
        public T create();
    }
}
