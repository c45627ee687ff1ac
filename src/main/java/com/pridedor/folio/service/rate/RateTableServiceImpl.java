/*
 * Serves price rate tables from the accounts rate service through three caches: one keyed by table
 * id, one keyed by account id, and one holding the single default table. initialize must run
 * before any lookup, because the cache fields stay null until then; it also registers this service
 * as a folio observer. Each loader stores its result as a Maybe, and callers test isDefined.
 * resetCaches clears all three caches, and every folio reset triggers it.
 */
package com.pridedor.folio.service.rate;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.accounts.rates.api.RateService;
import com.pridedor.accounts.rates.api.RateTable;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.RateTableService;
import com.pridedor.folio.service.folio.FolioNotifier;
import com.pridedor.folio.service.folio.FolioObserver;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;
import com.pridedor.platform.api.cache.CacheExpirationPolicyBuilder;
import com.pridedor.platform.api.cache.ObjectCache;
import com.pridedor.platform.api.cache.ObjectCacheFactory;
import com.pridedor.platform.api.cache.ValueCache;

import javax.annotation.Nonnull;
import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RateTableServiceImpl implements RateTableService, FolioObserver {

    private static final Logger logger = Logger.getLogger(RateTableServiceImpl.class);

    @Autowired private RateService priceRateService;
    @Autowired private ObjectCacheFactory cacheFactory;
    @Autowired private FolioNotifier folioNotifier;

    /**
     * Holds one value, the default table, loaded on first access through
     * createDefaultRateTableCache.
     */
    private ValueCache<Maybe<RateTable>> defaultPriceRateTable;

    private ObjectCache<Integer,Maybe<RateTable>> priceRateTables;
    private ObjectCache<Integer,Maybe<RateTable>> priceRateTablesByAccountId;

    @PostConstruct
    public void initialize() {
        this.defaultPriceRateTable = createDefaultRateTableCache();
        this.priceRateTables = createRateTableCache();
        this.priceRateTablesByAccountId = createAccountPriceTableCache();
        this.folioNotifier.registerAsObserver(this);
    }

    private ObjectCache<Integer,Maybe<RateTable>> createRateTableCache() {
        // Entries are loaded on demand by table id and expire under a one-minute policy, so
        // changes in the rate service show up within about a minute even without a reset.
        return cacheFactory.getCache("tempo.folio.price.table.cache", new ObjectCache.CacheLoader<Integer, Maybe<RateTable>>() {
            @Override
            @Nonnull
            public Maybe<RateTable> load(@Nonnull Integer rateTableId) {
                // get() is taken from the rate service outcome directly, and its value becomes the
                // cached Maybe.
                return Option.option(priceRateService.getRateTable(rateTableId).get());
            }
        }, CacheExpirationPolicyBuilder.minutes(1));
    }

    private ObjectCache<Integer,Maybe<RateTable>> createAccountPriceTableCache() {
        // Same loading and one-minute expiry as the table-id cache, but looked up by account
        // scope.
        return cacheFactory.getCache("tempo.folio.account.price.table.cache", new ObjectCache.CacheLoader<Integer, Maybe<RateTable>>() {
            @Override
            @Nonnull
            public Maybe<RateTable> load(@Nonnull Integer accountId) {
                return Option.option(priceRateService.getRateTableByScope(RateTable.ScopeType.ACCOUNT, accountId).get());
            }
        }, CacheExpirationPolicyBuilder.minutes(1));
    }

    private ValueCache<Maybe<RateTable>> createDefaultRateTableCache() {
        // No expiry policy is passed here, unlike the two keyed caches. resetCaches resets this
        // reference explicitly.
        return cacheFactory.getCachedReference(getClass(), "tempo.folio.default.price.table.cache", new ObjectCache.ValueLoader<Maybe<RateTable>>() {
            @Override
            public Maybe<RateTable> get() {
                return Option.option(priceRateService.getDefaultRateTable().get());
            }
        });
    }

    @Override
    public ServiceOutcome<RateTable> getPriceRateTable(FolioUser user, Integer rateTableId) {
        // A null id is not an error. It returns ok(null), which FolioRateServiceImpl treats as a
        // signal to use the default table.
        if (rateTableId == null) {
            return ServiceOutcomeImpl.ok(null);
        }

        @SuppressWarnings("unchecked")
        Maybe<RateTable> priceRateTable = (Maybe<RateTable>) priceRateTables.get(rateTableId);
        // An unknown id is logged and returned as NOT_FOUND, with the id in the message. The null
        // check also covers a cache that yields no entry.
        if (priceRateTable == null || !priceRateTable.isDefined()) {
            logger.warn("Invalid price rate table id " + rateTableId + ".");
            return ServiceOutcomeImpl.error(
                user.getI18n().getText("kt.folio.rate.table.not.found", rateTableId), ErrorCollection.Reason.NOT_FOUND
            );
        }

        return ServiceOutcomeImpl.ok(priceRateTable.get());
    }

    @Override
    public ServiceOutcome<RateTable> getDefaultPriceRateTable() {
        // Yields ok(null) when no default table exists, so callers must handle a null value.
        return ServiceOutcomeImpl.ok(defaultPriceRateTable.get().getOrNull());
    }


    @Override
    public ServiceOutcome<RateTable> getAccountPriceTable(FolioUser user, Integer accountId) {
        @SuppressWarnings("unchecked")
        Maybe<RateTable> rateTables = (Maybe<RateTable>) priceRateTablesByAccountId.get(accountId);
        // Never returns an error. An account without a table yields ok(null).
        return ServiceOutcomeImpl.ok(rateTables == null ? null : rateTables.getOrNull());

    }

    @Override
    public ServiceOutcome<Boolean> resetCaches() {
        // Clears all three caches so the next lookups reload from the rate service. The result is
        // always ok(true).
        priceRateTables.removeAll();
        priceRateTablesByAccountId.removeAll();
        defaultPriceRateTable.reset();
        return ServiceOutcomeImpl.ok(true);
    }

    @Override
    public void folioReset(FolioUser user, Folio folio) {
        // Any folio reset clears every cached table, whichever folio was reset.
        resetCaches();
    }
}
