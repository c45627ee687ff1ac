/*
 * Contract for running cache operations under a named cluster lock or with their failures
 * swallowed.
 */
package com.pridedor.folio.service.caching;

public interface CacheHelper {

    void doWithClusterLock(String lockName, CacheOperation cacheOperation);

    <T> T doSafely(CacheOperation<T> cacheOperation);

}
