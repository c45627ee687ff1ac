/*
 * Implements CacheHelper by calling each CacheOperation's perform method at once on the calling
 * thread, adding nothing around the call.
 */
package com.pridedor.finance.service.caching;

import com.pridedor.folio.service.caching.CacheHelper;
import com.pridedor.folio.service.caching.CacheOperation;

import org.springframework.stereotype.Component;

@Component
public class TempoWorldCacheHelper implements CacheHelper {
    @Override
    public void doWithClusterLock(String operationName, CacheOperation cacheOperation) {
        // The operationName argument is not read and nothing is locked here, and anything perform
        // throws reaches the caller.
        cacheOperation.perform();
    }

    @Override
    public <T> T doSafely(CacheOperation<T> cacheOperation) {
        // The value from perform is returned as it is, and exceptions it throws are not caught
        // here.
        return cacheOperation.perform();
    }
}
