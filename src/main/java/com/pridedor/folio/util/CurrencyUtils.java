/*
 * Currency helpers. They pick a locale's currency code, falling back to USD, and check that a code
 * has the right shape. They tell whether a locale writes the currency sign before the amount. They
 * also build a readable exchange-rate line from two currencies, a localized "equals" text and a
 * rate rounded to ExchangeRate.XRATE_SCALED places.
 */
package com.pridedor.folio.util;

import com.pridedor.folio.model.exchangerate.ExchangeRate;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class CurrencyUtils {

    private static final char LOCALIZED_PATTERN_CURRENCY_SYMBOL = '\u00A4';
    private final static String DEFAULT_CURRENCY_CODE = "USD";

    public static String getDefaultCurrencyCode(Locale locale) {
        try {
            // Currency.getInstance throws IllegalArgumentException when the locale's country is
            // not a supported ISO country, for example a language-only locale, and that case falls
            // back to USD.
            Currency instance = Currency.getInstance(locale);
            return instance.getCurrencyCode();
        } catch (IllegalArgumentException e) {
            return DEFAULT_CURRENCY_CODE;
        }
    }

    public static boolean isValidCurrencyCode(String currencyCode) {
        // Only blankness and length are checked, so any three characters, such as "ab1", pass;
        // there is no lookup against real currency codes.
        return (!StringUtils.isBlank(currencyCode) && currencyCode.length() == 3);
    }

    public static boolean isCurrencySymbolPlacementPrefix(Locale locale) {
        NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
        // A localized pattern marks the currency sign with U+00A4. A pattern that starts with it,
        // such as "¤#,##0.00", means the sign is a prefix.
        String pattern = ((DecimalFormat) nf).toLocalizedPattern();
        return (pattern.indexOf(LOCALIZED_PATTERN_CURRENCY_SYMBOL) == 0);
    }

    public static String getXRateDesc(I18n i18n, com.pridedor.folio.currency.api.Currency fromCurrency, com.pridedor.folio.currency.api.Currency toCurrency, BigDecimal xRate) {
        // Returns null when either code is blank or both codes are equal, so no rate line is shown
        // for converting a currency to itself.
        if (StringUtils.isBlank(fromCurrency.getCode()) || StringUtils.isBlank(toCurrency.getCode()) || StringUtils.equals(fromCurrency.getCode(), toCurrency.getCode())) {
            return null;
        }
        // Produces "1", the from-currency display, a space, the localized equals text, a space,
        // then the rate rounded half-up, followed directly by the to-currency display with no
        // space. The shape is "1$ (USD) <equals> <rate>€ (EUR)".
        return "1" + getCurrencyDisplay(fromCurrency.getCode(), fromCurrency.getSymbol()) + " " + i18n.getText("kt.folio.xrate.equals") + " "
                + xRate.setScale(ExchangeRate.XRATE_SCALED, BigDecimal.ROUND_HALF_UP) + getCurrencyDisplay(toCurrency.getCode(), toCurrency.getSymbol());
    }

    private static String getCurrencyDisplay(String code, String symbol) {
        // A null symbol leaves only the code in parentheses, giving " (USD)".
        symbol = symbol == null ? "" : symbol;
        return symbol + " (" + code + ")";
    }
}
