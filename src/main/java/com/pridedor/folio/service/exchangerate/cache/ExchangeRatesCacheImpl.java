/*
 * Keeps exchange rates per target currency in a platform object cache whose expiration policy is
 * 1440 minutes, which is one day. Spring runs initialize once after injection, so the cache field
 * is set before store, get or flush are called. Writes go through the helper's cluster lock, reads
 * go through its safe wrapper, and flush clears the cache directly.
 */
package com.pridedor.folio.service.exchangerate.cache;

import com.pridedor.folio.model.exchangerate.ExchangeRates;
import com.pridedor.folio.service.caching.CacheHelper;
import com.pridedor.folio.service.caching.CacheOperation;
import com.pridedor.platform.api.cache.CacheExpirationPolicyBuilder;
import com.pridedor.platform.api.cache.ObjectCache;
import com.pridedor.platform.api.cache.ObjectCacheFactory;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExchangeRatesCacheImpl implements ExchangeRatesCache
{
    private ObjectCache<String, ExchangeRates> cache;

    @Autowired
    private ObjectCacheFactory cacheFactory;

    @Autowired
    private CacheHelper cacheHelper;

    @PostConstruct
    public void initialize()
    {
        // The cache is named after this class, and null is passed as the second argument.
        cache = cacheFactory.getCache(ExchangeRatesCacheImpl.class.getName(), null,
            CacheExpirationPolicyBuilder.minutes(1440));
    }

    public void store(final String targetCurrency, final ExchangeRates exchangeRates)
    {
        // The put runs inside the operation guarded by this named cluster lock, and the operation
        // returns null because nothing is read back.
        cacheHelper.doWithClusterLock("add_xrates_by_target_to_cache", new CacheOperation()
        {
            public Object perform()
            {
                cache.put(targetCurrency, exchangeRates);
                return null;
            }
        });
    }

    public ExchangeRates get(final String targetCurrency)
    {
        return cacheHelper.doSafely(new CacheOperation<ExchangeRates>()
        {
            public ExchangeRates perform()
            {
                return cache.get(targetCurrency);
            }
        });
    }

    @Override
    public void flush()
    {
        // Empties the cache without the cluster lock or safe wrapper that store and get use.
        cache.removeAll();
    }
}
