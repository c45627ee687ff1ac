/*
 * Runs a CacheOperation either while holding a cluster-wide lock taken by name or without a lock,
 * and both paths catch any exception from the operation and log only its message. The
 * ClusterLockService is fetched from the injected factory on first use and reused after that.
 */
package com.pridedor.folio.service.caching;

import com.atlassian.beehive.compat.ClusterLockService;
import com.atlassian.beehive.compat.ClusterLockServiceFactory;
import com.pridedor.folio.global.LoggerWrapper;

import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class CacheHelperImpl implements CacheHelper {

    protected final Logger logger = LoggerFactory.getLogger(getClass());
    private final LoggerWrapper loggerWrapper = LoggerWrapper.with(logger);

    private ClusterLockService clusterLockService;

    @Autowired
    private ClusterLockServiceFactory clusterLockServiceFactory;

    @Override
    public void doWithClusterLock(String lockName, CacheOperation cacheOperation) {
        // lock() is called before the try block, so the finally block only unlocks a lock that was
        // actually acquired. Exceptions are caught inside it, and the lock is always released
        // without rethrowing.
        Lock lock = getClusterLockService().getLockForName(lockName);
        lock.lock();
        try {
            cacheOperation.perform();
        } catch (Exception e) {
            loggerWrapper.warn(e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    @Override
    public <T> T doSafely(CacheOperation<T> cacheOperation) {
        try {
            return cacheOperation.perform();
        } catch (Exception e) {
            // A failed operation and one that legitimately returns null look the same to the
            // caller.
            loggerWrapper.warn(e.getMessage());
            return null;
        }
    }

    /**
     * Fetched from the factory on the first call and cached in the field for later calls.
     */
    private ClusterLockService getClusterLockService() {
        if (clusterLockService == null) {
            clusterLockService = clusterLockServiceFactory.getClusterLockService();
        }
        return clusterLockService;
    }

}
