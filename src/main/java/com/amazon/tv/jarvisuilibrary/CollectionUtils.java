/*
 * Holds one static emptiness check that accepts a null collection instead of throwing.
 */
package com.amazon.tv.jarvisuilibrary;

import java.util.Collection;

public final class CollectionUtils {
    /**
     * Null counts as empty, so both return true.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
