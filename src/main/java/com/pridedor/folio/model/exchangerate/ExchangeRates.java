/*
 * Wraps a list of rates, which ExchangeRateDao.getExchangeRates fills for one target currency, and
 * splits it by source currency on demand. forCurrency filters the list once per source code and
 * stores the resulting CurrencyRates in a HashMap. Repeated lookups therefore return the same
 * object. Filtering keeps the list order, preserving the sort that CurrencyRates.forDate needs.
 */
package com.pridedor.folio.model.exchangerate;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class ExchangeRates implements Serializable {
    static final long serialVersionUID = -1L;
    private List<ExchangeRate> xRates;

    /**
     * Filled lazily by forCurrency and keyed by source currency code. copy starts with a fresh,
     * empty map.
     */
    private Map<String, CurrencyRates> currencyRatesCache = new HashMap<String, CurrencyRates>();

    ExchangeRates(List<ExchangeRate> xRates) {
        this.xRates = xRates;
    }

    public boolean isEmpty() {
        return xRates == null || xRates.isEmpty();
    }

    public CurrencyRates forCurrency(final String currency) {
        if (isEmpty()) {
            // The shared empty instance is returned without touching the map.
            return CurrencyRates.empty();
        }

        // A source code with no rates is also stored, as an empty CurrencyRates whose forDate
        // returns one.
        CurrencyRates currencyRates = currencyRatesCache.get(currency);
        if (currencyRates == null) {
            Collection<ExchangeRate> ratesForCurrency = Collections2.filter(xRates, new Predicate<ExchangeRate>() {
                @Override
                public boolean apply(@Nullable ExchangeRate exchangeRate) {
                    return exchangeRate != null && exchangeRate.getSourceCurrency().equals(currency);
                }
            });
            currencyRates = CurrencyRates.with(new ArrayList<>(ratesForCurrency));
            currencyRatesCache.put(currency, currencyRates);
        }
        return currencyRates;
    }

    public static ExchangeRates empty() {
        return new ExchangeRates(null);
    }

    public static ExchangeRates with(List<ExchangeRate> xRates) {
        return new ExchangeRates(xRates);
    }

    /**
     * Deep copy: each rate is copied with ExchangeRate.copy. Lists.newArrayList materialises the
     * lazy transform so later changes to xRates do not leak in. A null list yields a new empty
     * instance.
     */
    public ExchangeRates copy() {
        return xRates == null ? empty() :
                new ExchangeRates(
                        Lists.newArrayList(Iterables.transform(
                                xRates,
                                new Function<ExchangeRate, ExchangeRate>() {
                                    @Override
                                    public ExchangeRate apply(ExchangeRate exchangeRate) {
                                        return exchangeRate.copy();
                                    }
                                })
                        )
                );
    }
}
