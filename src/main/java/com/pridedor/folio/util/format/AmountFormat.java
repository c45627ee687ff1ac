/*
 * Formats money amounts with the locale's currency pattern, replacing the currency symbol with one
 * looked up from a code-to-symbol map. Without a locale it falls back to plain decimal text. The
 * accounting variant shows negative amounts in parentheses instead of with a minus sign.
 */
package com.pridedor.folio.util.format;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AmountFormat {

    public static final String NO_CURRENCY = "";

    private Locale locale;
    /**
     * The constructor copies the caller's map into this field, so later changes to the caller's
     * map do not affect this formatter.
     */
    private Map<String, String> symbolsByCode;

    private AmountFormat(Locale locale, Map<String, String> symbolsByCode) {
        this.locale = locale;
        this.symbolsByCode = Maps.newHashMap(symbolsByCode);
    }

    public static AmountFormat getInstance(Locale locale, Map<String, String> symbolsByCode) {
        return new AmountFormat(locale, symbolsByCode);
    }

    public String formatAccountingAmount(BigDecimal amount, String currencyCode) {
        // Zero counts as non-negative. An amount of -12.5 is negated to 12.5, formatted, and then
        // wrapped as "(...)".
        if (amount.compareTo(BigDecimal.ZERO) >= 0) {
            return formatAmount(amount, currencyCode);
        }

        return "(" + formatAmount(amount.negate(), currencyCode) + ")";

    }

    public String formatAmount(BigDecimal amount) {
        return formatAmount(amount, NO_CURRENCY);
    }

    public String formatAmount(BigDecimal amount, String currencyCode) {
        if (locale == null) {
            return amount.toPlainString();
        }
        // The locale's currency pattern keeps its symbol position and fraction digits, and only
        // the symbol text is swapped. trim strips surrounding characters at or below U+0020, such
        // as a space left beside an empty symbol.
        DecimalFormat formatter = (DecimalFormat) DecimalFormat.getCurrencyInstance(locale);
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(locale);
        dfs.setCurrencySymbol(getSymbol(currencyCode));
        formatter.setDecimalFormatSymbols(dfs);
        return formatter.format(amount).trim();
    }

    public String formatAmount(Double amount, String currencyCode) {
        // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
        // 0.1000000000000000055511151231257827..., and the currency pattern then rounds it on
        // output. A null Double throws NullPointerException on unboxing.
        return formatAmount(new BigDecimal(amount), currencyCode);
    }

    /**
     * A blank code gives an empty symbol. A code missing from the map is shown as the code itself,
     * so "XYZ" is printed as "XYZ".
     */
    public String getSymbol(String code) {
        if (StringUtils.isBlank(code)) {
            return "";
        }
        String symbol = symbolsByCode.get(code);
        return symbol != null ? symbol : code;
    }


}
