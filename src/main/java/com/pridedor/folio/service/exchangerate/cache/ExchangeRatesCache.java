/*
 * Contract for keeping exchange rates per target currency: store a set, fetch it back, or flush
 * all of them.
 */
package com.pridedor.folio.service.exchangerate.cache;

import com.pridedor.folio.model.exchangerate.ExchangeRates;

/**
 * Cache for exchange rates
 */
public interface ExchangeRatesCache
{
    void store(String targetCurrency, ExchangeRates exchangeRates);

    ExchangeRates get(String targetCurrency);

    void flush();
}
