/*
 * Declares the checks run on exchange rates before they are written, and the keys used to report
 * their failures.
 */
package com.pridedor.folio.service.exchangerate;

import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.folio.model.exchangerate.ExchangeRate;
import com.pridedor.folio.model.user.FolioUser;

public interface ExchangeRateValidator {
    /**
     * Each CONTEXT_ID constant names the field an error is filed under. Each other constant is a
     * message key that the implementation resolves through the user's i18n helper.
     */
    String SOURCE_CURRENCY_CONTEXT_ID = "sourceCurrency";
    String SOURCE_CURRENCY_REQUIRED = "kt.folio.tempo.exchangerate.sourcecurrency.required";

    String TARGET_CURRENCY_CONTEXT_ID = "targetCurrency";
    String TARGET_CURRENCY_REQUIRED = "kt.folio.tempo.exchangerate.targetcurrency.required";
    String TARGET_CURRENCY_MUSTBE_DIFFERENT_THAN_SOURCE_CURRENCY = "kt.folio.tempo.exchangerate.targetcurrency.sourcecurrency.mustbedifferent";

    String RATE_CONTEXT_ID = "rate";
    String RATE_REQUIRED = "kt.folio.tempo.exchangerate.rate.required";
    String RATE_MUST_BE_A_POSITIVE_NUMBER = "kt.folio.exchangerate.rate.positive.required";

    String EFFECTIVE_DATE_CONTEXT_ID = "effectiveDate";
    String EFFECTIVE_DATE_SINGLE_REQUIRED = "kt.error.effective.date.required";
    String EFFECTIVE_DATE_ALREADY_EXIST = "kt.folio.tempo.exchangerate.effective.date.already.exists";

    String EXCHANGE_RATE_NOT_FOUND = "kt.folio.tempo.exchangerate.does.not.exist";

    ErrorCollection validateRate(FolioUser user, ExchangeRate exchangeRate);

    /**
     * Builds the error used both when a delete finds no row and when an update names a missing id.
     */
    ErrorCollection createRateNotFoundError(FolioUser user);
}
