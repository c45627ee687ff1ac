/*
 * Registers a Spring service as the JiraDurationFormatter bean. Its parse method takes a duration
 * string together with days per week, hours per day and a locale, and declares
 * InvalidDurationException. Its two format methods take the same week and day lengths and a
 * locale, along with a count of seconds as a long.
 */
package com.pridedor.finance.service.format;

import com.atlassian.core.util.InvalidDurationException;
import com.pridedor.folio.service.jira.JiraDurationFormatter;

import java.math.BigDecimal;
import java.util.Locale;

import org.apache.commons.lang3.NotImplementedException;
import org.springframework.stereotype.Service;

@Service
public class DurationFormatterImpl implements JiraDurationFormatter {
    @Override
    public Long parseDuration(BigDecimal daysPerWeek, BigDecimal hoursPerDay, String duration, Locale locale)
            throws InvalidDurationException {
        throw new NotImplementedException("Not yet implemented.");
    }

    @Override
    public String getFormattedDuration(
            BigDecimal daysPerWeek, BigDecimal hoursPerDay, long durationInSeconds, Locale locale) {
        throw new NotImplementedException("Not yet implemented.");
    }

    @Override
    public String getShortFormattedDuration(
            BigDecimal daysPerWeek, BigDecimal hoursPerDay, long durationInSeconds, Locale locale) {
        throw new NotImplementedException("Not yet implemented.");
    }
}
