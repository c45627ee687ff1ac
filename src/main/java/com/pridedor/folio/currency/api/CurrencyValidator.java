/*
 * Declares the validation contract for creating and editing currencies from CurrencyBean input,
 * plus the field context keys and message keys under which errors are reported.
 */
package com.pridedor.folio.currency.api;

import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.folio.currency.rest.CurrencyBean;
import com.pridedor.folio.model.user.FolioUser;

/**
 * Component for validating user-input regarding currency's CRUD operations
 */
public interface CurrencyValidator {

    /**
     * Compared against String.length, so it counts UTF-16 units; a symbol of six units is
     * rejected.
     */
    int MAXIMUM_CURRENCY_SYMBOL_LENGTH = 5;

    /**
     * Used as field names in the returned ErrorCollection so each error attaches to the code or
     * symbol input.
     */
    String CURRENCY_CODE_ERROR_CONTEXT = "currencyCode";
    String CURRENCY_SYMBOL_ERROR_CONTEXT = "currencySymbol";

    String CURRENCY_CODE_REQUIRED = "kt.folio.error.currency.code.required";
    String CURRENCY_CODE_INVALID = "kt.folio.error.currency.code.invalid";
    String CURRENCY_CODE_ALREADY_EXISTS = "kt.folio.error.currency.code.already.exists";
    String CURRENCY_DOES_NOT_EXISTS = "kt.folio.error.currency.not.found";
    String CURRENCY_SYMBOL_INVALID = "kt.folio.error.currency.symbol.invalid";

    ErrorCollection validateNewCurrency(FolioUser user, CurrencyBean currency);

    ErrorCollection validateChangedCurrency(FolioUser user, CurrencyBean currency);
}
