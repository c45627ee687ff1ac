// Replacement for the platform add-on's CacheExpirationPolicyBuilder: how long a cached entry lives after it is written.
package com.pridedor.platform.api.cache;

import java.util.concurrent.TimeUnit;

public final class CacheExpirationPolicyBuilder
{
    private final long expireAfterWriteMillis;

    private CacheExpirationPolicyBuilder(long expireAfterWriteMillis)
    {
        this.expireAfterWriteMillis = expireAfterWriteMillis;
    }

    public static CacheExpirationPolicyBuilder seconds(long seconds)
    {
        return new CacheExpirationPolicyBuilder(TimeUnit.SECONDS.toMillis(seconds));
    }

    public static CacheExpirationPolicyBuilder minutes(long minutes)
    {
        return new CacheExpirationPolicyBuilder(TimeUnit.MINUTES.toMillis(minutes));
    }

    public long getExpireAfterWriteMillis()
    {
        return expireAfterWriteMillis;
    }
}
