// Stand-in for Beehive's ClusterLockService: locks shared by name across the cluster.
package com.atlassian.beehive.compat;

import java.util.concurrent.locks.Lock;

public interface ClusterLockService
{
    Lock getLockForName(String lockName);
}
