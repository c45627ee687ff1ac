/*
 * Converts exchange rates between the model and the serialized bean, singly or as a list, for a
 * given user, and picks the current rate for a currency pair from a list.
 */
package com.pridedor.folio.web.rest.folio.exchangerate;

import com.pridedor.folio.model.exchangerate.ExchangeRate;
import com.pridedor.folio.model.user.FolioUser;

import java.util.List;

public interface ExchangeRateFactory {

    public ExchangeRate toModel(FolioUser user, ExchangeRateBean exchangeRateBean);

    public ExchangeRateBean createExchangeRate(FolioUser user, ExchangeRate exchangeRate);

    public List<ExchangeRateBean> createExchangeRates(FolioUser user, List<ExchangeRate> exchangeRates);

    ExchangeRate findCurrent(List<ExchangeRate> exchangeRates, String targetCurrency, String sourceCurrency);
}
