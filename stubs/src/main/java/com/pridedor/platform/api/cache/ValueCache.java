// Replacement for the platform add-on's ValueCache: one cached value, loaded again after a reset or expiry.
package com.pridedor.platform.api.cache;

public interface ValueCache<V>
{
    V get();

    void reset();
}
