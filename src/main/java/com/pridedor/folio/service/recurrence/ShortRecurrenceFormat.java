/*
 * Formats a recurrence in its compact form, using the interval-based phrases from
 * AbstractRecurrenceFormat and returning no suffix text.
 */
package com.pridedor.folio.service.recurrence;

import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.web.rest.folio.RecurrenceEntry;

public class ShortRecurrenceFormat extends AbstractRecurrenceFormat implements RecurrenceFormat {

    public ShortRecurrenceFormat(DateFormattingService datePickerHelper, FolioUser user) {
        super(datePickerHelper, user);
    }

    @Override
    public String formatDailyFrequency(RecurrenceEntry recurrenceEntry) {
        return formatDailyFrequency(recurrenceEntry.interval);
    }

    @Override
    public String formatWeeklyFrequency(RecurrenceEntry recurrenceEntry) {
        String shortWeeklyFrequency = shortFormatWeeklyFrequency(recurrenceEntry.interval);

        // The day-count message is used only when more than one weekday is selected. With three
        // days, for example, it gets the count 3 plus the weekly phrase in lowercase. With zero or
        // one day, the plain weekly phrase is returned.
        if (recurrenceEntry.recurrenceOn != null && recurrenceEntry.recurrenceOn.length > 1) {
            return user.getI18n().getText("kt.folio.frequency.weekly.times", recurrenceEntry.recurrenceOn.length, shortWeeklyFrequency.toLowerCase());
        }

        return shortWeeklyFrequency;
    }

    @Override
    public String formatMonthlyFrequency(RecurrenceEntry recurrenceEntry) {
        return shortFormatMonthlyFrequency(recurrenceEntry.interval);
    }

    @Override
    public String formatYearlyFrequency(RecurrenceEntry recurrenceEntry) {
        return formatYearlyFrequency(recurrenceEntry.interval);
    }

    /**
     * The short form adds no trailing text.
     */
    @Override
    public String formatSuffix(RecurrenceEntry recurrenceEntry) {
        return "";
    }
}
