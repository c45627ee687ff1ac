/*
 * Static helpers that turn BigDecimal values into locale-aware text with fixed or custom
 * separators and precision. They also format signed variance percentages and byte sizes, and parse
 * integers. The formatNumber and formatVariance methods return an empty string for null input.
 * Each call builds its own formatter from the given locale.
 */
package com.pridedor.folio.util.format;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class NumberFormat {
    
    /**
     * Sentinel precision that tells the separator-taking formatNumber to print every fraction
     * digit instead of a fixed count.
     */
    public static final int NO_PRECISION = Integer.MIN_VALUE;

    public static String formatNumber(Locale locale, BigDecimal number) {
        return formatNumber(locale, number, 2);
    }

    public static String formatNumber(Locale locale, BigDecimal number, int precision) {
        if (number == null) {
            return "";
        }
        java.text.NumberFormat df = getNumberFormatInstance(locale);
        df.setMaximumFractionDigits(precision);
        // Setting the minimum and maximum to the same value both pads and rounds: precision 2
        // turns 3 into 3.00 and 3.456 into 3.46.
        df.setMinimumFractionDigits(precision);
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(number);
    }
    
    public static String formatNumber(Locale locale, BigDecimal number, char grouping, char decimal, int precision) {
        if (number == null) {
            return "";
        }
        DecimalFormat df = (DecimalFormat) getNumberFormatInstance(locale);
        // Only the maximum is raised here, so no zeros are padded: 1.50 prints as 1.5 and 3 prints
        // as 3.
        if (NO_PRECISION == precision) {
            df.setMaximumFractionDigits(Integer.MAX_VALUE);
        } else {
            df.setMaximumFractionDigits(precision);
            df.setMinimumFractionDigits(precision);
            df.setRoundingMode(RoundingMode.HALF_UP);
        }
        // getDecimalFormatSymbols returns a copy, so the edited separators take effect only
        // through the setDecimalFormatSymbols call below.
        DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
        symbols.setDecimalSeparator(decimal);
        // A NUL grouping character turns grouping off entirely. Otherwise, with grouping '.',
        // decimal ',' and precision 2, a locale grouping by thousands prints 1234.5 as 1.234,50.
        if (grouping == '\0') {
            df.setGroupingUsed(false);
        } else {
            symbols.setGroupingSeparator(grouping);
        }
        df.setDecimalFormatSymbols(symbols);
        
        return df.format(number);
    }

    public static String formatVariance(Locale locale, BigDecimal variance) {
        if (variance == null) {
            return "";
        }
        String formatted = formatNumber(locale, variance) + " %";
        // Zero and positive values get an explicit plus sign. In an English locale 12.5 becomes
        // "+12.50 %" and -3 becomes "-3.00 %".
        if (variance.compareTo(BigDecimal.ZERO) >= 0) {
            formatted = "+" + formatted;
        }
        return formatted;
    }

    public static String numberWithoutTrailingZeros(BigDecimal number) {
        // The fraction is found with float arithmetic. 2.0 leaves a zero fraction and prints "2",
        // while 2.5 leaves 0.5 and prints "2.5".
        float decimalPart = number.floatValue() - number.intValue();
        if (decimalPart == 0) {
            return "" + number.intValue();
        } else {
            return "" + number.floatValue();
        }
    }

    public static String formatByteCount(long bytes, Locale locale, boolean binary) {
        int unit = binary ? 1024 : 1000;
        // Values below one unit, including negative ones, are printed as raw bytes, so 999 gives
        // "999 B" in decimal mode.
        if (bytes < unit) {
            return bytes + " B";
        }
        // The log ratio picks the prefix. In decimal mode 1,500,000 gives about 2.06, so exp is 2,
        // the prefix is "M" and the text is "1.5 MB". In binary mode 2048 gives 1.1, so exp is 1
        // and the text is "2.0 KB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (binary ? "KMGTPE" : "kMGTPE").charAt(exp - 1) + "";
        return String.format(locale, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public static String formatByteCount(long bytes, Locale locale) {
        return formatByteCount(bytes, locale, false);
    }

    public static String formatByteBinaryCount(long bytes, Locale locale) {
        return formatByteCount(bytes, locale, true);
    }

    public static int asInteger(String integerAsString) {
        // Surrounding whitespace is trimmed first. A null or non-numeric string throws
        // NumberFormatException.
        return Integer.parseInt(StringUtils.trim(integerAsString));
    }

    /**
     * The separators come from the JVM's default format locale, not from any locale passed to the
     * other methods.
     */
    public static char getSystemGrouping() {
        return new DecimalFormat().getDecimalFormatSymbols().getGroupingSeparator();
    }

    public static char getSystemDecimal() {
        return new DecimalFormat().getDecimalFormatSymbols().getDecimalSeparator();
    }
    
    private static java.text.NumberFormat getNumberFormatInstance(Locale locale) {
        return DecimalFormat.getInstance(locale);
    }
}
