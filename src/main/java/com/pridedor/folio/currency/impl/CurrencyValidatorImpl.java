/*
 * Checks currency input for create and update requests, first applying format rules to code and
 * symbol, then, only when those pass, querying CurrencyAOService to reject codes already stored or
 * updates aimed at a missing currency. Every message is localised through the requesting user's
 * i18n helper and gathered in one SimpleErrorCollection that callers inspect.
 */
package com.pridedor.folio.currency.impl;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.folio.currency.ao.CurrencyAOService;
import com.pridedor.folio.currency.api.Currency;
import com.pridedor.folio.currency.api.CurrencyValidator;
import com.pridedor.folio.currency.rest.CurrencyBean;
import com.pridedor.folio.model.user.FolioUser;

import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CurrencyValidatorImpl implements CurrencyValidator {

    @Autowired
    private CurrencyAOService currencyAoService;

    @Override
    public ErrorCollection validateNewCurrency(FolioUser user, CurrencyBean currency) {
        ErrorCollection errors = validateCurrencyData(user, currency);
        // Returning early keeps the store lookup from running on a blank or malformed code.
        if (errors.hasAnyErrors())
            return errors;

        if (currencyCodeAlreadyExists(currency.code))
            errors.addError(CURRENCY_CODE_ERROR_CONTEXT, user.getI18n().getText(CURRENCY_CODE_ALREADY_EXISTS, currency.code),
                    ErrorCollection.Reason.VALIDATION_FAILED
            );
        return errors;
    }

    @Override
    public ErrorCollection validateChangedCurrency(FolioUser user, CurrencyBean currency) {
        ErrorCollection errors = validateCurrencyData(user, currency);
        if (errors.hasAnyErrors())
            return errors;

        // Requires a non-null id on the bean; a null id ends in a NullPointerException from
        // longValue.
        Optional<Currency> originalCurrency = currencyAoService.getCurrency(currency.id.longValue());
        // A missing currency is reported as a general message with reason NOT_FOUND rather than as
        // a field error, and the duplicate check is then skipped.
        if (!originalCurrency.isPresent())
            errors.addErrorMessage(user.getI18n().getText(CURRENCY_DOES_NOT_EXISTS), ErrorCollection.Reason.NOT_FOUND);
        else if (currencyCodeChangedAndAlreadyExists(originalCurrency.get(), currency.code))
            errors.addError(CURRENCY_CODE_ERROR_CONTEXT, user.getI18n().getText(CURRENCY_CODE_ALREADY_EXISTS, currency.code),
                    ErrorCollection.Reason.VALIDATION_FAILED
            );
        return errors;
    }

    /**
     * Code and symbol are checked independently, so one call can return errors for both fields.
     */
    private ErrorCollection validateCurrencyData(FolioUser user, CurrencyBean currency) {
        ErrorCollection errors = new SimpleErrorCollection();

        // A blank code reports only the required error; a non-blank code must be exactly three
        // characters, so EU or EURO fails as invalid.
        if (StringUtils.isBlank(currency.code)) {
            errors.addError(CURRENCY_CODE_ERROR_CONTEXT, user.getI18n().getText(CURRENCY_CODE_REQUIRED), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (currency.code.length() != 3) {
            errors.addError(CURRENCY_CODE_ERROR_CONTEXT, user.getI18n().getText(CURRENCY_CODE_INVALID), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        // A null or whitespace-only symbol is accepted; a non-blank one longer than five
        // characters fails.
        if (StringUtils.isNotBlank(currency.symbol) && currency.symbol.length() > MAXIMUM_CURRENCY_SYMBOL_LENGTH)
            errors.addError(CURRENCY_SYMBOL_ERROR_CONTEXT, user.getI18n().getText(CURRENCY_SYMBOL_INVALID),
                    ErrorCollection.Reason.VALIDATION_FAILED
            );

        return errors;
    }

    private boolean currencyCodeChangedAndAlreadyExists(Currency originalCurrency, String code) {
        // Comparing first lets an update that keeps its own code pass without matching itself as a
        // duplicate; the comparison is case-sensitive, so usd against a stored USD counts as a
        // change.
        return !org.apache.commons.lang3.StringUtils.equals(originalCurrency.getCode(), code) && currencyCodeAlreadyExists(code);
    }

    private boolean currencyCodeAlreadyExists(String code) {
        // Treats any result that is not transient as an already stored currency with that code.
        return !currencyAoService.getCurrency(code).isTransient();
    }
}
