// Replacement for the platform add-on's ObjectCache: a keyed cache, filled on a miss by its loader.
package com.pridedor.platform.api.cache;

import java.util.Collection;

public interface ObjectCache<K, V>
{
    /** The cached value; on a miss the loader's value (cached), or null when the cache has no loader. */
    V get(K key);

    void put(K key, V value);

    void remove(K key);

    void removeAll();

    Collection<K> getKeys();

    interface CacheLoader<K, V>
    {
        V load(K key);
    }

    interface ValueLoader<V>
    {
        V get();
    }
}
