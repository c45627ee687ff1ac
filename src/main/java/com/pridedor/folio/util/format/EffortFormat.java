/*
 * Renders hour counts as locale-formatted numbers with exactly two decimals, followed by a
 * translated unit label. With no I18n it returns the plain decimal string without any label.
 */
package com.pridedor.folio.util.format;

import com.pridedor.folio.util.I18n;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

public class EffortFormat {

    public static final String HOUR_KEY = "kt.folio.calendar.hour.short";
    public static final String RECURRENCE_DAYS = "kt.folio.calendar.days.label";
    private Locale locale;

    private EffortFormat(Locale locale) {
        this.locale = locale;
    }

    private static EffortFormat getInstance(Locale locale) {
        return new EffortFormat(locale);
    }

    private String formatEffort(BigDecimal hours) {
        java.text.NumberFormat df = DecimalFormat.getInstance(locale);
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        // With HALF_UP, 1.005 shows as 1.01 and 2.5 shows as 2.50 in an English locale.
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(hours);
    }

    public static String formatEffort(I18n i18n, BigDecimal hours) {
        return formatEffort(i18n, hours, HOUR_KEY);
    }

    public static String formatEffort(I18n i18n, BigDecimal hours, String timeUnitKey) {
        if (i18n == null) {
            return hours.toPlainString();
        }
        // The label is trimmed and appended with no separator. A label of " h" therefore turns 2.5
        // into "2.50h".
        return getInstance(i18n.getLocale()).formatEffort(hours) + i18n.getText(timeUnitKey).trim();
    }

}
