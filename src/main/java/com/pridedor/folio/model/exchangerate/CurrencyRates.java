/*
 * Holds the rates of one source currency and picks the rate that applies on a given date. Both
 * lookups read the list in its stored order. When the list comes from ExchangeRateDao's sorted
 * lists, that order is newest effective date first with undated entries last, so an undated rate
 * acts as the fallback. A null or empty list yields a rate of one and no period entries.
 */
package com.pridedor.folio.model.exchangerate;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterators;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.util.calendaring.TimeUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

public class CurrencyRates implements Serializable {
    static final long serialVersionUID = -1L;
    /**
     * Shared instance returned by empty(). Its null list makes isEmpty true, so forDate returns
     * one and from returns an empty list.
     */
    private static final transient CurrencyRates EMPTY = new CurrencyRates();
    private List<ExchangeRate> xRates;

    CurrencyRates() {
        this(null);
    }

    CurrencyRates(List<ExchangeRate> xRates) {
        this.xRates = xRates;
    }

    public boolean isEmpty() {
        return xRates == null || xRates.isEmpty();
    }

    public BigDecimal forDate(final LocalDate date) {
        if (isEmpty()) {
            return BigDecimal.ONE;
        }

        // Takes the first entry that is undated or effective on or before the date. With entries
        // effective on day 20, day 10 and undated, day 15 skips day 20 and returns the day-10
        // rate. Day 5 reaches the undated entry, and with no match at all the rate is one.
        ExchangeRate xRateForDate = Iterators.find(xRates.iterator(), new Predicate<ExchangeRate>() {
            @Override
            public boolean apply(ExchangeRate exchangeRate) {
                return exchangeRate.hasNoEffectiveDate() || !exchangeRate.getEffectiveDate().isAfter(date);
            }
        }, null);

        return xRateForDate == null ? BigDecimal.ONE : xRateForDate.getRate();
    }

    public BigDecimal forToday() {
        return forDate(TimeUtils.today());
    }

    /**
     * Returns only dated rates that period.between accepts, so undated rates are always excluded.
     */
    public List<ExchangeRate> from(final Period period) {
        if (isEmpty()) {
            return Collections.emptyList();
        }

        Collection<ExchangeRate> ratesOnPeriod = Collections2.filter(xRates, new Predicate<ExchangeRate>() {
            @Override
            public boolean apply(@Nullable ExchangeRate exchangeRate) {
                return exchangeRate != null && !exchangeRate.hasNoEffectiveDate() && period.between(exchangeRate.getEffectiveDate());
            }
        });
        // Copied because Collections2.filter returns a live view over xRates.
        return new ArrayList<>(ratesOnPeriod);
    }

    public static CurrencyRates with(List<ExchangeRate> xRates) {
        return new CurrencyRates(xRates);
    }

    public static CurrencyRates empty() {
        return EMPTY;
    }

}
