/*
 * Produces the complete recurrence text by handing each RecurrenceEntry field to the matching
 * base-class helper, and ends it with the date range or occurrence count.
 */
package com.pridedor.folio.service.recurrence;

import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.web.rest.folio.RecurrenceEntry;

public class CompleteRecurrenceFormat extends AbstractRecurrenceFormat implements RecurrenceFormat {

    public CompleteRecurrenceFormat(DateFormattingService datePickerHelper, FolioUser user) {
        super(datePickerHelper, user);
    }

    @Override
    public String formatDailyFrequency(RecurrenceEntry recurrenceEntry) {
        return super.formatDailyFrequency(recurrenceEntry.interval);
    }

    @Override
    public String formatWeeklyFrequency(RecurrenceEntry recurrenceEntry) {
        return super.formatWeeklyFrequency(recurrenceEntry.interval, recurrenceEntry.recurrenceOn);
    }

    @Override
    public String formatMonthlyFrequency(RecurrenceEntry recurrenceEntry) {
        // The enum's name string is handed over so that the base class can turn it back into a
        // MonthlyBy.
        return super.formatMonthlyFrequency(recurrenceEntry.interval, recurrenceEntry.recurrenceBy.name, recurrenceEntry.startDate);
    }

    @Override
    public String formatYearlyFrequency(RecurrenceEntry recurrenceEntry) {
        return super.formatYearlyFrequency(recurrenceEntry.interval);
    }

    /**
     * The suffix is the start/end date or occurrence phrase built by formatFrequencyEnd.
     */
    @Override
    public String formatSuffix(RecurrenceEntry recurrenceEntry) {
        return super.formatFrequencyEnd(recurrenceEntry);
    }
}
