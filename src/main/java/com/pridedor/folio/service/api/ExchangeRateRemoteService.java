/*
 * Declares a lookup of the rate between two currencies given as strings, returned as a BigDecimal
 * in a ServiceOutcome.
 */
package com.pridedor.folio.service.api;

import com.atlassian.jira.bc.ServiceOutcome;

import java.math.BigDecimal;

public interface ExchangeRateRemoteService {
    /**
     * Dotted keys naming failures of the remote lookup.
     */
    public static final String REMOTE_SERVICE_CONNECTION_FAILED = "service.exchangerate.remote.unavailable";
    public static final String UNRECOGNIZED_EXCHANGE_RATE_ERROR = "service.exchangerate.invalid";
    public static final String GENERIC_EXCHANGE_SERVICE_ERROR = "service.exchangerate.error";

    ServiceOutcome<BigDecimal> getExchangeRate(String from, String to);
}
