/*
 * Looks up one rate from a source currency to a target currency.
 */
package com.pridedor.folio.service.currency;

import java.math.BigDecimal;

public interface ExchangeRateRepository {

    BigDecimal getExchangeRate(String fromCurrencyCode, String toCurrencyCode);
}
