// Stand-in for Beehive's ClusterLockServiceFactory: hands out the cluster lock service.
package com.atlassian.beehive.compat;

public interface ClusterLockServiceFactory
{
    ClusterLockService getClusterLockService();
}
