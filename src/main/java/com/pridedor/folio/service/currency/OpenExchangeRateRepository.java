/*
 * Fetches the latest rates for a base currency from the Open Exchange Rates API and returns the
 * target currency's rate as a BigDecimal rounded to the model's rate scale. Each failure throws
 * InvalidExchangeRateException with the same message. The failures are: no outcome or an invalid
 * one, no rates map, or a missing target. The remote service maps this exception to its
 * invalid-rate error.
 */
package com.pridedor.folio.service.currency;

import com.atlassian.jira.bc.ServiceOutcome;
import com.sun.jersey.core.util.MultivaluedMapImpl;
import com.pridedor.folio.model.exchangerate.ExchangeRate;
import com.pridedor.folio.web.client.RestClient;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OpenExchangeRateRepository implements ExchangeRateRepository {
    @Autowired
    private RestClient restClient;
    public static final String APP_ID = "YOUR_APP_ID";

    @Override
    public BigDecimal getExchangeRate(String fromCurrencyCode, String toCurrencyCode) {
        final MultivaluedMap<String, String> queryParams = new MultivaluedMapImpl();
        queryParams.putSingle("app_id", APP_ID);
        // The whole rates table comes back relative to the source currency, so only the target's
        // entry is needed.
        queryParams.putSingle("base", fromCurrencyCode);

        // The service address is a setting (system property folio.exchangerates.url); the host points it at itself.
        ServiceOutcome<Map> folioServiceOutcome = (ServiceOutcome) restClient.call(System.getProperty("folio.exchangerates.url", "https://openexchangerates.org/api/latest.json"), new String[0], queryParams, false);
        if (folioServiceOutcome != null && folioServiceOutcome.isValid()) {
            Map<String, Object> response = folioServiceOutcome.getReturnedValue();
            if (!response.containsKey("rates")) {
                throw new InvalidExchangeRateException("Service cannot provide exchange rate for given currencies: [" + fromCurrencyCode + ", " + toCurrencyCode + "]");
            }
            Map<String, Double> rates = (Map<String, Double>) response.get("rates");
            if (!rates.containsKey(toCurrencyCode)) {
                throw new InvalidExchangeRateException("Service cannot provide exchange rate for given currencies: [" + fromCurrencyCode + ", " + toCurrencyCode + "]");
            }
            // new BigDecimal(double) keeps the double's exact binary value; for example, 0.1
            // becomes 0.1000000000000000055511151231257827... HALF_UP setScale then trims it to
            // the rate scale.
            return new BigDecimal(rates.get(toCurrencyCode).doubleValue()).setScale(ExchangeRate.XRATE_SCALED, RoundingMode.HALF_UP);
        } else {
            throw new InvalidExchangeRateException("Service cannot provide exchange rate for given currencies: [" + fromCurrencyCode + ", " + toCurrencyCode + "]");
        }
    }
}
