/*
 * Turns a recurrence into readable text in the user's language, built from the i18n keys declared
 * in RecurrenceFormat. Subclasses map a RecurrenceEntry onto the protected helpers here, and each
 * helper returns one phrase. Weekly and monthly phrases are a short interval phrase, a space, then
 * a day part. Day numbers follow Joda-Time, Monday 1 through Sunday 7. Monthly text depends on the
 * start date, which is parsed through the date service held here alongside the user whose bundle
 * every lookup uses.
 */
package com.pridedor.folio.service.recurrence;

import com.pridedor.folio.model.expense.MonthlyBy;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.web.rest.folio.RecurrenceEntry;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

/**
 * Format a reccurence.
 *
 */
public abstract class AbstractRecurrenceFormat implements RecurrenceFormat {

    /**
     * Parses the recurrence start date string for the monthly phrase.
     */
    protected DateFormattingService datePickerHelper;

    /**
     * Supplies the i18n bundle for every text lookup.
     */
    protected FolioUser user;

    public AbstractRecurrenceFormat(DateFormattingService datePickerHelper, FolioUser user) {
        this.datePickerHelper = datePickerHelper;
        this.user = user;
    }

    /**
     * Any value other than Monday to Saturday yields Sunday, including out-of-range numbers.
     */
    @Override
    public String getDayName(int day) {
        switch (day) {
            case DateTimeConstants.MONDAY:
                return user.getI18n().getText("kt.folio.calendar.monday");
            case DateTimeConstants.TUESDAY:
                return user.getI18n().getText("kt.folio.calendar.tuesday");
            case DateTimeConstants.WEDNESDAY:
                return user.getI18n().getText("kt.folio.calendar.wednesday");
            case DateTimeConstants.THURSDAY:
                return user.getI18n().getText("kt.folio.calendar.thursday");
            case DateTimeConstants.FRIDAY:
                return user.getI18n().getText("kt.folio.calendar.friday");
            case DateTimeConstants.SATURDAY:
                return user.getI18n().getText("kt.folio.calendar.saturday");
            default:
                return user.getI18n().getText("kt.folio.calendar.sunday");
        }
    }

    /**
     * Interval 1 gives the plain daily phrase; any other value, e.g. 3, is passed into the "every"
     * message.
     */
    protected String formatDailyFrequency(int interval) {
        StringBuilder buffer = new StringBuilder();

        switch (interval) {
            case 1:
                buffer.append(user.getI18n().getText("kt.folio.frequency.daily"));
                break;
            default:
                buffer.append(user.getI18n().getText("kt.folio.frequency.daily.every", interval));
        }

        return buffer.toString();
    }

    protected String formatWeeklyFrequency(int interval, int[] days) {
        StringBuilder buffer = new StringBuilder();

        buffer.append(shortFormatWeeklyFrequency(interval));

        buffer.append(" ");

        // Six days are described by the one missing day and seven by the all-days phrase; any
        // other count lists the days.
        switch (days.length) {
            case 6:
                buffer.append(formatAllDaysBut(days));
                break;
            case 7:
                buffer.append(user.getI18n().getText("kt.folio.frequency.weekly.alldays"));
                break;
            default:
                buffer.append(formatWeekDays(days));
        }

        return buffer.toString();
    }

    protected String formatMonthlyFrequency(int interval, String monthlyRecurrenceBy, String recurrenceStartDate) {

        // valueOf throws IllegalArgumentException when the string names no MonthlyBy constant.
        LocalDate startDate = datePickerHelper.parseToDate(recurrenceStartDate);
        MonthlyBy recurrenceBy = MonthlyBy.valueOf(monthlyRecurrenceBy);

        StringBuilder buffer = new StringBuilder();
        buffer.append(shortFormatMonthlyFrequency(interval));
        buffer.append(" ");

        // Any MonthlyBy other than DAY_OF_MONTH is rendered as the nth weekday of the month.
        if (recurrenceBy == MonthlyBy.DAY_OF_MONTH) {
            buffer.append(formatDayOfMonth(startDate));
        } else {
            buffer.append(formatDayOfWeek(startDate));
        }

        return buffer.toString();
    }

    protected String formatYearlyFrequency(int interval) {
        StringBuilder buffer = new StringBuilder();

        switch (interval) {
            case 1:
                buffer.append(user.getI18n().getText("kt.folio.frequency.yearly"));
                break;
            default:
                buffer.append(user.getI18n().getText("kt.folio.frequency.yearly.every", interval));
        }

        return buffer.toString();
    }

    /**
     * A non-blank end date takes precedence over the occurrence count.
     */
    protected String formatFrequencyEnd(RecurrenceEntry request) {
        if (!StringUtils.isBlank(request.endDate)) {
            return user.getI18n().getText("kt.folio.frequency.from.to", request.startDate, request.endDate);
        }

        // Zero occurrences means open-ended and one means a single date; more, e.g. 4, gives the
        // start date with the count.
        switch (request.occurrences) {
            case 0:
                return user.getI18n().getText("kt.folio.frequency.from", request.startDate);
            case 1:
                return user.getI18n().getText("kt.folio.frequency.daily.once", request.startDate);
            default:
                return user.getI18n().getText("kt.folio.frequency.from.for", request.startDate, request.occurrences);
        }
    }

    protected String shortFormatWeeklyFrequency(int interval) {
        if (interval == 1) {
            return user.getI18n().getText("kt.folio.frequency.weekly");
        }
        return user.getI18n().getText("kt.folio.frequency.weekly.every", interval);
    }

    protected String shortFormatMonthlyFrequency(int interval) {
        if (interval == 1) {
            return user.getI18n().getText("kt.folio.frequency.monthly");
        }

        return user.getI18n().getText("kt.folio.frequency.monthly.every", interval);
    }

    /**
     * For days {1,2,3,4,5,6} the sum is 21, leaving 7, Sunday; this needs six distinct values from
     * 1 to 7.
     */
    private String formatAllDaysBut(int[] days) {
        // the day numbers 1..7 sum to 28, so the remainder is the missing day
        int count = 0;
        for (int i = 0; i < days.length; i++) {
            count += days[i];
        }
        return user.getI18n().getText("kt.folio.frequency.weekly.allbut", formatDay(28 - count));
    }

    private String formatWeekDays(int[] days) {
        // Only the first and last entries are checked, so this relies on ascending distinct days:
        // five running from 1 to 5 are then exactly Monday to Friday.
        if (days.length == 5) {
            if (days[0] == 1 && days[4] == 5) {
                return user.getI18n().getText("kt.folio.frequency.weekly.weekdays");
            }
        }

        StringBuilder buffer = new StringBuilder(user.getI18n().getText("kt.folio.on")).append(" ");

        // Each name is followed by ", " and the last two characters are cut off below, so {1,3}
        // gives the on text, Monday, Wednesday; this relies on at least one day being present.
        for (int i : days) {
            buffer.append(formatDay(i));
            buffer.append(",").append(" ");
        }

        return buffer.substring(0, buffer.length() - 2);
    }

    private String formatDayOfWeek(LocalDate startDate) {
        int position = 1;

        // Counts which occurrence of its weekday the start date is: day 15 steps through 15, 8 and
        // 1, giving position 3, and days 29 to 31 give 5.
        for (int i = startDate.getDayOfMonth(); i > 7; i = i - 7) {
            position++;
        }

        // The position completes the key prefix, e.g. ...weekday.3, and the weekday name is passed
        // as its argument.
        return user.getI18n().getText(RECURRENCE_MONTHLY_DAY_OF_WEEK_ + position, formatDay(startDate.getDayOfWeek()));
    }

    private String formatDayOfMonth(LocalDate startDate) {
        return user.getI18n().getText(RECURRENCE_MONTHLY_DAY_OF_MONTH, startDate.getDayOfMonth());
    }

    /**
     * Unlike getDayName, an unknown number yields an empty string.
     */
    private String formatDay(int day) {
        switch (day) {
            case DateTimeConstants.SUNDAY:
                return user.getI18n().getText(SUNDAY);
            case DateTimeConstants.MONDAY:
                return user.getI18n().getText(MONDAY);
            case DateTimeConstants.TUESDAY:
                return user.getI18n().getText(TUESDAY);
            case DateTimeConstants.WEDNESDAY:
                return user.getI18n().getText(WEDNESDAY);
            case DateTimeConstants.THURSDAY:
                return user.getI18n().getText(THURSDAY);
            case DateTimeConstants.FRIDAY:
                return user.getI18n().getText(FRIDAY);
            case DateTimeConstants.SATURDAY:
                return user.getI18n().getText(SATURDAY);
            default:
                return "";
        }
    }
}
