/*
 * Caches exchange rates as one map per source currency, keyed by target currency, inside a
 * platform object cache whose entries expire after 1440 minutes. store merges a rate into the
 * source currency's map and writes the map back under a cluster lock. getRate reads that map and
 * returns null on a miss, which callers treat as the signal to fetch.
 */
package com.pridedor.folio.service.currency;

import com.pridedor.folio.service.caching.CacheHelper;
import com.pridedor.folio.service.caching.CacheOperation;
import com.pridedor.platform.api.cache.CacheExpirationPolicyBuilder;
import com.pridedor.platform.api.cache.ObjectCache;
import com.pridedor.platform.api.cache.ObjectCacheFactory;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExchangeRatesRemoteCacheImpl implements ExchangeRatesRemoteCache {
    private ObjectCache<String, Map<String, BigDecimal>> cache;
    @Autowired
    private ObjectCacheFactory cacheFactory;
    @Autowired
    private CacheHelper cacheHelper;

    /**
     * Runs after injection. store, getRate and flush all use cache, which stays null until this
     * method has run.
     */
    @PostConstruct
    public void initialize() {
        // expire cache each 24 hours
        cache = cacheFactory.getCache(ExchangeRatesRemoteCacheImpl.class.getName(), null, CacheExpirationPolicyBuilder.minutes(24 * 60));
    }

    @Override
    public void store(final String fromCurrencyCode, final String toCurrencyCode, final BigDecimal rate) {
        // Adding to the existing map keeps the other target rates of the same source: storing
        // EUR->GBP after EUR->USD leaves both entries in place.
        Map<String, BigDecimal> existingXRatesForCurrency = cache.get(fromCurrencyCode);
        final Map<String, BigDecimal> exchangeRates = existingXRatesForCurrency == null ? new HashMap<String, BigDecimal>() : existingXRatesForCurrency;
        exchangeRates.put(toCurrencyCode, rate);

        cacheHelper.doWithClusterLock("add_xrate_to_cache", new CacheOperation() {
            @Override
            public Object perform() {
                cache.put(fromCurrencyCode, exchangeRates);
                return null;
            }
        });
    }

    @Override
    public BigDecimal getRate(final String fromCurrencyCode, final String toCurrencyCode) {
        Map<String, BigDecimal> cachedRatesForSourceCurrency = cacheHelper.doSafely(new CacheOperation<Map<String, BigDecimal>>() {
            @Override
            public Map<String, BigDecimal> perform() {
                return cache.get(fromCurrencyCode);
            }
        });
        if (cachedRatesForSourceCurrency == null) {
            return null;
        }
        // Returns null both when the source currency has no map and when its map lacks the target.
        return cachedRatesForSourceCurrency.get(toCurrencyCode);
    }

    @Override
    public void flush() {
        cache.removeAll();
    }
}
