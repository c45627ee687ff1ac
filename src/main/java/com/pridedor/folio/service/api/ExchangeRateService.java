package com.pridedor.folio.service.api;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.exchangerate.ExchangeRate;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.CurrencyEntry;

import java.util.List;

/**
 * Exchange rates stored in Folio and the currency sources they use.
 */
public interface ExchangeRateService {
    /**
     * Create new exchange rate in Folio.
     *
     * @return the resulting PO used, not necessarily the provided argument
     */
    @Transactional
    ServiceOutcome<ExchangeRate> addExchangeRate(FolioUser currentUser, ExchangeRate er);

    /**
     * Update existing ExchangeRate in Folio.
     *
     * @return exchange rate with latest changes
     */
    @Transactional
    ServiceOutcome<ExchangeRate> updateExchangeRate(FolioUser currentUser, ExchangeRate er);

    /**
     * Returns the exchange rate that was deleted.
     */
    @Transactional
    ServiceOutcome<ExchangeRate> deleteExchangeRate(FolioUser currentUser, Long exchangeRateId);

    /**
     * Currencies available as sources.
     */
    ServiceOutcome<List<CurrencyEntry>> getExchangeRateSources(FolioUser currentUser);

    /**
     * All stored rates whose source currency is the given code.
     */
    ServiceOutcome<List<ExchangeRate>> getExchangeRatesForSourceCurrencyCode(FolioUser currentUser, String sourceCurrencyCode);

}
