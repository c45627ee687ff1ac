// Replacement for the core add-on's RestHelper: date ranges from the "from" and "to" query parameters.
package com.pridedor.core.rest.api;

import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.core.validation.FieldValidationException;
import com.pridedor.core.view.api.DateUtils;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

public final class RestHelper
{
    private RestHelper()
    {
    }

    /**
     * The range of two ISO dates kept within the safe bounds; null when both are blank, one day when one is.
     * With endInclusive the "to" day belongs to the range. Bad dates answer as a bad request.
     */
    public static LocalDateRange parseDurationToBoundedDateRange(String from, String to, boolean endInclusive)
    {
        if (StringUtils.isBlank(from) && StringUtils.isBlank(to))
        {
            return null;
        }
        LocalDate start = parse("from", StringUtils.isBlank(from) ? to : from);
        LocalDate end = StringUtils.isBlank(to) ? start : parse("to", to);
        if (endInclusive || end.equals(start))
        {
            end = end.plusDays(1);
        }
        start = DateUtils.getSafeStartDate(start);
        end = DateUtils.getSafeEndDate(end);
        if (!start.isBefore(end))
        {
            throw FieldValidationException.badRequest("to", "tempo-planning-api.start.must.be.before.end");
        }
        return LocalDateRange.withEndExclusive(start, end);
    }

    private static LocalDate parse(String field, String value)
    {
        if (!DateUtils.isParsableANSIString(value))
        {
            throw FieldValidationException.badRequest(field, "tempo-planning-api.validation.invalid.ansi.date.format");
        }
        return DateUtils.stringToLocalDate(value);
    }
}
