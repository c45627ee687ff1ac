/*
 * Stores and reads rates by source and target currency code; flush empties the whole store.
 */
package com.pridedor.folio.service.currency;

import java.math.BigDecimal;

public interface ExchangeRatesRemoteCache {
    void store(String fromCurrencyCode, String toCurrencyCode, BigDecimal rate);

    BigDecimal getRate(String fromCurrencyCode, String toCurrencyCode);

    void flush();
}
