/*
 * Stores currencies through Active Objects, with audited create and update, and serves reads from
 * two caches: one holds the full list ordered by code, the other maps each code to an optional
 * currency. On a miss, the cache loaders query the database. Each write changes the row first,
 * then resets the list cache and removes or replaces the by-code entry, so that later reads see
 * the change. initialize has to run after the cache factory is injected and before any other
 * method, because both cache fields stay null until then.
 */
package com.pridedor.folio.currency.ao;

import com.google.common.collect.Lists;
import com.pridedor.folio.currency.api.Currency;
import com.pridedor.folio.model.audit.AuditedActiveObjectsDao;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.platform.api.cache.CacheExpirationPolicyBuilder;
import com.pridedor.platform.api.cache.ObjectCache;
import com.pridedor.platform.api.cache.ObjectCacheFactory;
import com.pridedor.platform.api.cache.ValueCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.PostConstruct;

import net.java.ao.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CurrencyAOServiceImpl extends AuditedActiveObjectsDao<CurrencyEntity, Currency> implements CurrencyAOService {

    @Autowired
    private ObjectCacheFactory objectCacheFactory;

    private ValueCache<List<Currency>> allCurrencies;
    private ObjectCache<String, Optional<Currency>> currencyByCode;

    @PostConstruct
    public void initialize() {
        // The full list expires after 24 * 60 = 1440 minutes, one day; the by-code cache is built
        // here without an explicit expiration policy.
        allCurrencies = objectCacheFactory.getCachedReference(getClass(), "tempo.currencies.cache", new AllCurrenciesLoader(), CacheExpirationPolicyBuilder.minutes(24 * 60));
        currencyByCode = objectCacheFactory.getCache("tempo.currency.by.code.cache", new CurrencyByCodeLoader());
    }

    @Override
    public List<Currency> getAllCurrencies() {
        return allCurrencies.get();
    }

    @Override
    public Currency addCurrency(FolioUser folioUser, Currency currency) {
        CurrencyEntity currencyEntity = create(folioUser, toData(currency));
        // Both caches are cleared after the insert, so the list reloads and the new code is looked
        // up again instead of being served from an earlier empty result.
        allCurrencies.reset();
        currencyByCode.remove(currency.getCode());
        return toModel(currencyEntity);
    }

    @Override
    public Currency getCurrency(String currencyCode) {
        Optional<Currency> currency = currencyByCode.get(currencyCode);
        // A code with no stored row still gives a Currency, built from the code alone and not
        // persisted.
        return currency.orElseGet(() -> Currency.Builder.createCurrency(currencyCode).build());
    }

    @Override
    public Optional<Currency> getCurrency(long currencyId) {
        // Skips the caches and reads by id directly; a null entity gives an empty Optional.
        CurrencyEntity currencyEntity = loadAO(currencyId);
        return Optional.ofNullable(currencyEntity == null ? null : toModel(currencyEntity));
    }

    @Override
    public void removeCurrency(long currencyId) {
        CurrencyEntity currencyEntity = ao.get(entityType, currencyId);
        // When no entity comes back for the id, nothing is deleted and neither cache is touched.
        if (currencyEntity != null) {
            // The code is captured before deletion so that the matching by-code entry can be
            // removed afterwards.
            String code = currencyEntity.getCode();
            delete(currencyEntity);
            currencyByCode.remove(code);
            allCurrencies.reset();
        }
    }

    @Override
    public Optional<Currency> updateCurrency(FolioUser folioUser, Currency currency) {
        CurrencyEntity currencyEntity = loadAO(currency.getId());
        if (currencyEntity == null) {
            // For an unknown id nothing is changed, audited or cleared from the caches.
            return Optional.empty();
        }
        // This snapshot is taken before the entity changes, so that the audit gets both the old
        // and the new values.
        Currency originalCurrency = toModel(currencyEntity);
        update(currency, currencyEntity);
        currencyEntity.save();
        Optional<Currency> updatedCurrency = Optional.of(toModel(currencyEntity));
        allCurrencies.reset();
        // The saved result is stored under the new code rather than removed, so the next lookup by
        // that code needs no query.
        currencyByCode.put(currency.getCode(), updatedCurrency);
        auditChange(folioUser, originalCurrency, updatedCurrency.get());
        return updatedCurrency;
    }

    /**
     * Only code, name and symbol are copied; the id of the passed currency is used only to find
     * the row.
     */
    private void update(Currency currency, CurrencyEntity currencyEntity) {
        currencyEntity.setCode(currency.getCode());
        currencyEntity.setName(currency.getName());
        currencyEntity.setSymbol(currency.getSymbol());
    }

    private Currency toModel(CurrencyEntity currencyEntity) {
        Currency currency = new Currency(currencyEntity.getId(), currencyEntity.getCode());
        currency.setSymbol(currencyEntity.getSymbol());
        currency.setName(currencyEntity.getName());
        return currency;
    }

    public static Map<String, Object> toData(final Currency currency) {
        // The keys are the CurrencyFields constant names, the same names the queries below use as
        // column names.
        return new HashMap<String, Object>() {{
            put(CurrencyEntity.CurrencyFields.CODE.name(), currency.getCode());
            put(CurrencyEntity.CurrencyFields.NAME.name(), currency.getName());
            put(CurrencyEntity.CurrencyFields.SYMBOL.name(), currency.getSymbol());
        }};
    }

    // Loads all currencies, ordered by code, into the cache
    private class AllCurrenciesLoader implements ObjectCache.ValueLoader<List<Currency>> {

        @Override
        public List<Currency> get() {
            List<Currency> currencies = Lists.newArrayList();
            // Rows are streamed in code order and converted one by one, so the cached list keeps
            // that order; an empty table gives an empty list.
            ao.stream(CurrencyEntity.class,
                    Query.select(CurrencyEntity.CurrencyFields.all()).order(CurrencyEntity.CurrencyFields.CODE.name()),
                    currencyEntity -> currencies.add(toModel(currencyEntity))
            );
            return currencies;
        }
    }

    // Loads a single currency by its code into the cache
    private class CurrencyByCodeLoader implements ObjectCache.CacheLoader<String, Optional<Currency>> {

        @Override
        public Optional<Currency> load(String key) {
            // Matches the unique CODE column with a bound parameter, so at most one row is
            // expected and only the first is converted; no match gives an empty Optional.
            CurrencyEntity[] currencyEntities = ao.find(CurrencyEntity.class, Query.select().where("CODE = ?", new Object[]{key}));
            return Optional.ofNullable(currencyEntities.length == 0 ? null : toModel(currencyEntities[0]));
        }
    }
}
