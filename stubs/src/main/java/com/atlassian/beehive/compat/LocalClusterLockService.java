// Stand-in for Beehive's cluster locks on a single node: one reentrant lock per name.
package com.atlassian.beehive.compat;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LocalClusterLockService implements ClusterLockService, ClusterLockServiceFactory
{
    private final ConcurrentMap<String, Lock> locks = new ConcurrentHashMap<String, Lock>();

    @Override
    public Lock getLockForName(String lockName)
    {
        return locks.computeIfAbsent(lockName, name -> new ReentrantLock());
    }

    @Override
    public ClusterLockService getClusterLockService()
    {
        return this;
    }
}
