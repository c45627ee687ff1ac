/*
 * Contract for turning duration text into a numeric duration and formatting a duration back into
 * long or short text, each using the hours and days settings and a locale.
 */
package com.pridedor.folio.service.jira;

import com.atlassian.core.util.InvalidDurationException;

import java.math.BigDecimal;
import java.util.Locale;

public interface JiraDurationFormatter
{
    /**
     * Declares InvalidDurationException for duration text that cannot be parsed.
     */
    Long parseDuration(BigDecimal hours, BigDecimal days, String durationString, Locale locale) throws InvalidDurationException;

    String getFormattedDuration(BigDecimal hours, BigDecimal days, long duration, Locale locale);

    String getShortFormattedDuration(BigDecimal hours, BigDecimal days, long duration, Locale locale);
}
