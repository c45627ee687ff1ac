/*
 * Returns the exchange rate for a currency pair as a service outcome. It reads the remote cache
 * first, and only on a miss asks the repository, then caches that answer. Any exception raised
 * while looking up or storing becomes an invalid outcome instead of reaching the caller. Its error
 * message is chosen by exception type and translated through the i18n service.
 */
package com.pridedor.folio.service.currency;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.folio.service.api.ExchangeRateRemoteService;
import com.pridedor.folio.service.api.I18nFactoryService;
import com.pridedor.folio.web.client.RemoteConnectionException;

import java.math.BigDecimal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class ExchangeRateRemoteServiceImpl implements ExchangeRateRemoteService {
	/**
	 * The qualifier picks the OpenExchangeRateRepository bean, which queries the remote rates
	 * service.
	 */
	@Autowired
	@Qualifier("openExchangeRateRepository")
	private ExchangeRateRepository exchangeRateRepository;
	@Autowired
	private ExchangeRatesRemoteCache exchangeRatesRemoteCache;
	@Autowired
	private I18nFactoryService i18nFactoryService;

	@Override
	public ServiceOutcome<BigDecimal> getExchangeRate(final String currencyFrom, final String currencyTo) {
		try {
			BigDecimal exchangeRate = exchangeRatesRemoteCache.getRate(currencyFrom, currencyTo);
			// A null from the cache means the pair is not cached. The repository either returns a
			// rate or throws, so a fetched rate is always stored before it is returned.
			if (exchangeRate == null) {
				exchangeRate = exchangeRateRepository.getExchangeRate(currencyFrom, currencyTo);
				storeInCache(currencyFrom, currencyTo, exchangeRate);
			}
			return ServiceOutcomeImpl.ok(exchangeRate);
		} catch (InvalidExchangeRateException e) {
			// The catch-all comes last, so the two specific message keys take precedence.
			return handleException(currencyFrom, currencyTo, "service.exchangerate.invalid");
		} catch (RemoteConnectionException e) {
			return handleException(currencyFrom, currencyTo, "service.exchangerate.remote.unavailable");
		} catch (Exception e) {
			return handleException(currencyFrom, currencyTo, "service.exchangerate.error");
		}
	}

	/**
	 * Nothing is cached for the failed pair, so the next call asks the repository again.
	 */
	private ServiceOutcome<BigDecimal> handleException(final String currencyFrom, final String currencyTo, final String errorMessageKey) {
		SimpleErrorCollection errorCollection = new SimpleErrorCollection();
		errorCollection.addErrorMessage(i18nFactoryService.getI18n().getText(errorMessageKey));
		return ServiceOutcomeImpl.from(errorCollection, BigDecimal.ONE);
	}

	private void storeInCache(final String currencyFrom, final String currencyTo, final BigDecimal exchangeRate) {
		exchangeRatesRemoteCache.store(currencyFrom, currencyTo, exchangeRate);
	}
}
