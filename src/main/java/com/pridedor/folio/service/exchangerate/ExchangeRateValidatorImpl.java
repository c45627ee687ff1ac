/*
 * Checks an exchange rate in stages and gathers the failures into one SimpleErrorCollection. A
 * missing source currency, target currency or rate stops the checks at once, because the later
 * stages call methods on those values. Otherwise the currency pair and the sign of the rate are
 * checked. The rate is then compared with rates already stored through ExchangeRateDao: without an
 * id it is treated as new, and with an id as an edit of an existing row. Each message is resolved
 * through the user's i18n helper from the keys declared on ExchangeRateValidator.
 */
package com.pridedor.folio.service.exchangerate;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.folio.model.exchangerate.ExchangeRate;
import com.pridedor.folio.model.exchangerate.ExchangeRateDao;
import com.pridedor.folio.model.user.FolioUser;

import java.math.BigDecimal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExchangeRateValidatorImpl implements ExchangeRateValidator {

    @Autowired
    private ExchangeRateDao exchangeRateDao;

    @Override
    public ErrorCollection validateRate(FolioUser user, ExchangeRate exchangeRate) {
        ErrorCollection validationResult = new SimpleErrorCollection();
        validateRequiredFields(user, exchangeRate, validationResult);
        // Returning here keeps the equals call on the source currency and the compareTo call on
        // the rate from receiving null.
        if (validationResult.hasAnyErrors())
            return validationResult;

        validateTargetCurrencyAgainstsSourceCurrency(user, exchangeRate, validationResult);
        // Both checks run, so a rate from USD to USD of -1 returns two errors, one under
        // targetCurrency and one under rate.
        validateRate(user, exchangeRate, validationResult);

        // The id alone chooses the branch: null means a new rate, and anything else means an edit.
        if (exchangeRate.getId() == null) {
            validateForAddition(user, exchangeRate, validationResult);
        } else {
            validateForUpdate(user, exchangeRate, validationResult);
        }

        return validationResult;
    }

    @Override
    public ErrorCollection createRateNotFoundError(FolioUser user) {
        ErrorCollection errors = new SimpleErrorCollection();
        // The error is filed under the field key "ID" with reason NOT_FOUND rather than
        // VALIDATION_FAILED, which sets it apart from the field checks.
        errors.addError("ID", user.getI18n().getText(EXCHANGE_RATE_NOT_FOUND), ErrorCollection.Reason.NOT_FOUND);
        return errors;
    }

    private void validateRequiredFields(FolioUser user, ExchangeRate exchangeRate, ErrorCollection validationResult) {
        if (exchangeRate.getSourceCurrency() == null) {
            validationResult.addError(SOURCE_CURRENCY_CONTEXT_ID, user.getI18n().getText(SOURCE_CURRENCY_REQUIRED), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        if (exchangeRate.getTargetCurrency() == null) {
            validationResult.addError(TARGET_CURRENCY_CONTEXT_ID, user.getI18n().getText(TARGET_CURRENCY_REQUIRED), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        if (exchangeRate.getRate() == null) {
            validationResult.addError(RATE_CONTEXT_ID, user.getI18n().getText(RATE_REQUIRED), ErrorCollection.Reason.VALIDATION_FAILED);
        }
    }

    private void validateTargetCurrencyAgainstsSourceCurrency(FolioUser user, ExchangeRate exchangeRate, ErrorCollection validationResult) {
        // Codes are compared with String.equals, so the comparison is case-sensitive.
        if (exchangeRate.getSourceCurrency().equals(exchangeRate.getTargetCurrency())) {
            validationResult.addError(TARGET_CURRENCY_CONTEXT_ID, user.getI18n().getText(TARGET_CURRENCY_MUSTBE_DIFFERENT_THAN_SOURCE_CURRENCY), ErrorCollection.Reason.VALIDATION_FAILED);
        }
    }

    private void validateRate(FolioUser user, ExchangeRate exchangeRate, ErrorCollection validationResult) {
        // Zero and negative rates are rejected, as the message states.
        if (exchangeRate.getRate().compareTo(BigDecimal.ZERO) <= 0) {
            validationResult.addError(RATE_CONTEXT_ID, user.getI18n().getText(RATE_MUST_BE_A_POSITIVE_NUMBER), ErrorCollection.Reason.VALIDATION_FAILED);
        }
    }

    private void validateForAddition(FolioUser user, ExchangeRate exchangeRate, ErrorCollection validationResult) {
        // At most one undated rate is allowed per pair. Because of the else, the same-date check
        // does not run when the undated check fails, so at most one date error is added.
        if (exchangeRate.hasNoEffectiveDate() && exchangeRateDao.hasExchangeRateWithNoEffectiveDate(
                    exchangeRate.getSourceCurrency(),
                    exchangeRate.getTargetCurrency())) {
            validationResult.addError(EFFECTIVE_DATE_CONTEXT_ID, user.getI18n().getText(EFFECTIVE_DATE_SINGLE_REQUIRED), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (exchangeRateDao.hasExchangeRateWithEffectiveDate(
                   exchangeRate.getSourceCurrency(),
                   exchangeRate.getTargetCurrency(),
                   exchangeRate.getEffectiveDate())) {
                validationResult.addError(EFFECTIVE_DATE_CONTEXT_ID, user.getI18n().getText(EFFECTIVE_DATE_ALREADY_EXIST), ErrorCollection.Reason.VALIDATION_FAILED);
        }
    }

    private void validateForUpdate(FolioUser user, ExchangeRate exchangeRate, ErrorCollection validationResult) {
        // A missing row adds the not-found error but does not stop the method, so date errors can
        // be reported alongside it.
        if (!exchangeRateDao.findById(exchangeRate.getId()).isDefined()) {
            validationResult.addErrorCollection(createRateNotFoundError(user));
        }

        // Mirrors the addition checks, except that the DAO queries also receive the rate's own id.
        if (exchangeRate.hasNoEffectiveDate() && exchangeRateDao.hasOtherExchangeRateWithNoEffectiveDate(
                    exchangeRate.getSourceCurrency(),
                    exchangeRate.getTargetCurrency(),
                    exchangeRate.getId())) {
            validationResult.addError(EFFECTIVE_DATE_CONTEXT_ID, user.getI18n().getText(EFFECTIVE_DATE_SINGLE_REQUIRED), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (exchangeRateDao.hasOtherExchangeRateWithEffectiveDate(
                   exchangeRate.getSourceCurrency(),
                   exchangeRate.getTargetCurrency(),
                   exchangeRate.getEffectiveDate(),
                   exchangeRate.getId())) {
            validationResult.addError(EFFECTIVE_DATE_CONTEXT_ID, user.getI18n().getText(EFFECTIVE_DATE_ALREADY_EXIST), ErrorCollection.Reason.VALIDATION_FAILED);
        }
    }
}
