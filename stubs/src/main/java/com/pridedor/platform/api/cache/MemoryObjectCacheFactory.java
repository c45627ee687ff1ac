// Replacement for the platform add-on's cache factory: plain in-memory caches with expiry after write.
package com.pridedor.platform.api.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryObjectCacheFactory implements ObjectCacheFactory
{
    @Override
    public <K, V> ObjectCache<K, V> getCache(String name, ObjectCache.CacheLoader<K, V> loader)
    {
        return new MemoryCache<K, V>(loader, 0);
    }

    @Override
    public <K, V> ObjectCache<K, V> getCache(String name, ObjectCache.CacheLoader<K, V> loader, CacheExpirationPolicyBuilder expiration)
    {
        return new MemoryCache<K, V>(loader, expiration == null ? 0 : expiration.getExpireAfterWriteMillis());
    }

    @Override
    public <V> ValueCache<V> getCachedReference(Class<?> owner, String name, ObjectCache.ValueLoader<V> loader)
    {
        return getCachedReference(owner, name, loader, null);
    }

    @Override
    public <V> ValueCache<V> getCachedReference(Class<?> owner, String name, final ObjectCache.ValueLoader<V> loader, CacheExpirationPolicyBuilder expiration)
    {
        final MemoryCache<Boolean, V> cache = new MemoryCache<Boolean, V>(new ObjectCache.CacheLoader<Boolean, V>()
        {
            @Override
            public V load(Boolean key)
            {
                return loader.get();
            }
        }, expiration == null ? 0 : expiration.getExpireAfterWriteMillis());
        return new ValueCache<V>()
        {
            @Override
            public V get()
            {
                return cache.get(Boolean.TRUE);
            }

            @Override
            public void reset()
            {
                cache.removeAll();
            }
        };
    }

    /** Entries (null values allowed) with the time they were written; an expired entry counts as a miss. */
    static class MemoryCache<K, V> implements ObjectCache<K, V>
    {
        private final ObjectCache.CacheLoader<K, V> loader;
        private final long expireAfterWriteMillis;
        private final Map<K, Object[]> entries = new LinkedHashMap<K, Object[]>();

        MemoryCache(ObjectCache.CacheLoader<K, V> loader, long expireAfterWriteMillis)
        {
            this.loader = loader;
            this.expireAfterWriteMillis = expireAfterWriteMillis;
        }

        @Override
        @SuppressWarnings("unchecked")
        public V get(K key)
        {
            synchronized (entries)
            {
                Object[] entry = entries.get(key);
                if (entry != null && !expired(entry))
                {
                    return (V) entry[0];
                }
                entries.remove(key);
            }
            if (loader == null)
            {
                return null;
            }
            V value = loader.load(key);
            put(key, value);
            return value;
        }

        @Override
        public void put(K key, V value)
        {
            synchronized (entries)
            {
                entries.put(key, new Object[] { value, System.currentTimeMillis() });
            }
        }

        @Override
        public void remove(K key)
        {
            synchronized (entries)
            {
                entries.remove(key);
            }
        }

        @Override
        public void removeAll()
        {
            synchronized (entries)
            {
                entries.clear();
            }
        }

        @Override
        public Collection<K> getKeys()
        {
            synchronized (entries)
            {
                for (Iterator<Object[]> it = entries.values().iterator(); it.hasNext(); )
                {
                    if (expired(it.next()))
                    {
                        it.remove();
                    }
                }
                return new ArrayList<K>(entries.keySet());
            }
        }

        private boolean expired(Object[] entry)
        {
            return expireAfterWriteMillis > 0 && System.currentTimeMillis() - (Long) entry[1] >= expireAfterWriteMillis;
        }
    }
}
