// Replacement for the platform add-on's ObjectCacheFactory: hands out the named in-memory caches.
package com.pridedor.platform.api.cache;

public interface ObjectCacheFactory
{
    <K, V> ObjectCache<K, V> getCache(String name, ObjectCache.CacheLoader<K, V> loader);

    <K, V> ObjectCache<K, V> getCache(String name, ObjectCache.CacheLoader<K, V> loader, CacheExpirationPolicyBuilder expiration);

    <V> ValueCache<V> getCachedReference(Class<?> owner, String name, ObjectCache.ValueLoader<V> loader);

    <V> ValueCache<V> getCachedReference(Class<?> owner, String name, ObjectCache.ValueLoader<V> loader, CacheExpirationPolicyBuilder expiration);
}
