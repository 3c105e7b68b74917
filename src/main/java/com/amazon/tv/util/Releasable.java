/*
 * A one-method contract: a holder's owner calls release once it has finished with the holder.
 */
package com.amazon.tv.util;

/**
 * Something that holds resources until it is released.
 */
public interface Releasable {
    void release();
}
