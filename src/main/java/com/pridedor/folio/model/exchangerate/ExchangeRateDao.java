/*
 * Reads and writes exchange rates through Active Objects, converting rows to ExchangeRate models
 * with ExchangeRateMapper. persist, update and delete each flush ExchangeRatesCache after changing
 * the table. This keeps getExchangeRates, which fills that cache per target currency on a miss,
 * from serving lists that predate the change. The has... queries count rows to detect clashing
 * rates for a currency pair. list returns models sorted by target currency, then newest effective
 * date first.
 */
package com.pridedor.folio.model.exchangerate;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.audit.AuditedActiveObjectsDao;
import com.pridedor.folio.model.exceptions.EntityNotFoundException;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.exchangerate.cache.ExchangeRatesCache;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExchangeRateDao extends AuditedActiveObjectsDao<ExchangeRateAO, ExchangeRate> {

    @Autowired
    private ExchangeRateMapper exchangeRateMapper;

    @Autowired
    private ExchangeRatesCache exchangeRatesCache;

    /**
     * Returns an empty Maybe when loadAO finds no row for the id.
     */
    public Maybe<ExchangeRate> findById(Long id) {
        ExchangeRateAO entity = loadAO(id);
        return Option.option(entity == null ? null : exchangeRateMapper.toModel(entity));
    }

    public ExchangeRate persist(FolioUser user, Map<String, Object> fieldsAsMap) {
        ExchangeRateAO entity = create(user, fieldsAsMap);

        // Flushed after the insert so later getExchangeRates calls reload from the table.
        exchangeRatesCache.flush();

        return exchangeRateMapper.toModel(entity);
    }

    public ExchangeRate update(FolioUser user, ExchangeRate exchangeRate) {
        // Looks up the stored row by the model's id and throws EntityNotFoundException if none
        // exists.
        ExchangeRateAO exchangeRateAO = loadAO(exchangeRate.getId());

        if (exchangeRateAO == null) {
            throw new EntityNotFoundException(ExchangeRateAO.class, exchangeRate.getId());
        }

        // Mapped before mapper.update overwrites the row, so auditChange receives the old values
        // alongside the new ones.
        ExchangeRate originalExchangeRate = exchangeRateMapper.toModel(exchangeRateAO);
        exchangeRateMapper.update(exchangeRate, exchangeRateAO);
        exchangeRateAO.save();

        exchangeRatesCache.flush();

        auditChange(user, originalExchangeRate, exchangeRate);

        // Returns the caller's model, not a re-read of the saved row.
        return exchangeRate;
    }

    @Override
    public void delete(Long primaryKey) {
        super.delete(primaryKey);

        exchangeRatesCache.flush();
    }

    /**
     * True when the pair already has an undated rate.
     */
    public boolean hasExchangeRateWithNoEffectiveDate(String sourceCurrency, String targetCurrency) {
        return ao.count(ExchangeRateAO.class, "EFFECTIVE_DATE IS NULL AND SOURCE_CURRENCY_CODE = ? AND TARGET_CURRENCY_CODE = ?",
                sourceCurrency, targetCurrency) > 0;
    }

    /**
     * Same as above, but ignores the row with the given id, so a rate being edited does not clash
     * with itself.
     */
    public boolean hasOtherExchangeRateWithNoEffectiveDate(String sourceCurrency, String targetCurrency, Long exchangeRateId) {
        return ao.count(ExchangeRateAO.class, "EFFECTIVE_DATE IS NULL AND SOURCE_CURRENCY_CODE = ? AND TARGET_CURRENCY_CODE = ? AND ID <> ? ",
                sourceCurrency, targetCurrency, exchangeRateId) > 0;
    }

    /**
     * With a null date the equality test matches no rows under standard SQL NULL comparison, so
     * undated rows are checked by the methods above instead.
     */
    public boolean hasExchangeRateWithEffectiveDate(String sourceCurrency, String targetCurrency, LocalDate effectiveDate) {
        return ao.count(ExchangeRateAO.class, "EFFECTIVE_DATE = ? AND SOURCE_CURRENCY_CODE = ? AND TARGET_CURRENCY_CODE = ?",
                effectiveDate == null ? null : effectiveDate.toDate(), sourceCurrency, targetCurrency) > 0;
    }

    public boolean hasOtherExchangeRateWithEffectiveDate(String sourceCurrency, String targetCurrency, LocalDate effectiveDate, Long exchangeRateId) {
        return ao.count(ExchangeRateAO.class, "EFFECTIVE_DATE = ? AND SOURCE_CURRENCY_CODE = ? AND TARGET_CURRENCY_CODE = ? AND ID <> ?",
                effectiveDate == null ? null : effectiveDate.toDate(), sourceCurrency, targetCurrency, exchangeRateId) > 0;
    }

    /**
     * Because ID is part of the distinct select, every row is distinct. Duplicates are removed in
     * the callback instead, and the ORDER BY keeps the result in ascending code order.
     */
    public List<String> findUniqueSources() {
        final List<String> sources = Lists.newArrayList();

        Query query = Query.select(fields(ExchangeRateAO.SOURCE_CURRENCY_CODE, "ID"))
                        .distinct()
                        .order(ExchangeRateAO.SOURCE_CURRENCY_CODE + " ASC");

        ao.stream(ExchangeRateAO.class, query, new EntityStreamCallback<ExchangeRateAO, Long>() {
            @Override
            public void onRowRead(ExchangeRateAO entity) {
                if (!sources.contains(entity.getSourceCurrencyCode())) {
                    sources.add(entity.getSourceCurrencyCode());
                }
            }
        });

        return sources;
    }

    public List<ExchangeRate> findBySourceCurrencyCode(String currencyCode) {
        Query query = Query.select(all(ExchangeRate.fields()))
                .where(ExchangeRateAO.SOURCE_CURRENCY_CODE + " = ?", currencyCode);
        return list(query);
    }

    public List<ExchangeRate> findByTargetCurrencyCode(String targetCurrencyCode) {
        Query query = Query.select(all(ExchangeRate.fields()))
                .where(ExchangeRateAO.TARGET_CURRENCY_CODE + " = ?", targetCurrencyCode);
        return list(query);
    }

    /**
     * A null from the cache means a miss. The freshly loaded rates are then stored under the
     * target code, and the same ExchangeRates instance is returned to every caller until the next
     * flush.
     */
    public ExchangeRates getExchangeRates(String targetCurrencyCode) {
        ExchangeRates xRates = exchangeRatesCache.get(targetCurrencyCode);
        if (xRates == null) {
            xRates = ExchangeRates.with(findByTargetCurrencyCode(targetCurrencyCode));
            exchangeRatesCache.store(targetCurrencyCode, xRates);
        }
        return xRates;
    }

    public List<ExchangeRate> getAllExchangeRates() {
        return list(Query.select(all(ExchangeRate.fields())));
    }

    /**
     * Streams matching rows, maps each to a model, then sorts in memory.
     */
    private List<ExchangeRate> list(Query query) {
        final List<ExchangeRate> xRates = Lists.newArrayList();

        ao.stream(ExchangeRateAO.class, query, new EntityStreamCallback<ExchangeRateAO, Long>() {
            @Override
            public void onRowRead(ExchangeRateAO exchangeRateAO) {
                xRates.add(exchangeRateMapper.toModel(exchangeRateAO));
            }
        });

        // This order is what CurrencyRates.forDate relies on when scanning for the first
        // applicable rate.
        Collections.sort(xRates, ExchangeRate.byTargetAscAndEffectiveDateDesc());

        return xRates;
    }
}
