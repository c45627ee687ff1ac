/*
 * Spring service that picks a RecurrenceFormat for the requested style and assembles the
 * recurrence text from it. The frequency phrase, chosen by the entry's frequency, comes first and
 * the format's suffix follows. A new format object is created on every call, bound to the given
 * user and to the datePickerHelper reachable from this class.
 */
package com.pridedor.folio.service.recurrence;

import com.pridedor.folio.model.expense.Frequency;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.RecurrenceService;
import com.pridedor.folio.web.rest.folio.RecurrenceEntry;

import org.springframework.stereotype.Service;

/**
 * Format a reccurence.
 */
@Service
public class ExpenseRecurrenceServiceImpl extends AbstractResultService implements RecurrenceService {

    public ExpenseRecurrenceServiceImpl() {

    }

    /**
     * When no style is given, the complete form with dates is used.
     */
    @Override
    public String formatRecurrence(FolioUser user, RecurrenceEntry request) {
        return formatRecurrence(user, request, RecurrenceStyle.COMPLETE);
    }

    @Override
    public String formatRecurrence(FolioUser user, RecurrenceEntry request, RecurrenceStyle recurrenceStyle) {

        // COMPLETE and any style not listed here take the default branch.
        switch (recurrenceStyle) {
            case SHORT:
                return formatRecurrence(request, new ShortRecurrenceFormat(datePickerHelper, user));
            case COMPLETE_WITHOUT_DATES:
                return formatRecurrence(request, new CompleteRecurrenceWithoutFormat(datePickerHelper, user));
            default:
                return formatRecurrence(request, new CompleteRecurrenceFormat(datePickerHelper, user));
        }

    }

    @Override
    public String formatRecurrence(RecurrenceEntry request, RecurrenceFormat recurrenceFormat) {
        StringBuilder buffer = new StringBuilder();

        // valueOf throws IllegalArgumentException if the entry's frequency name has no Frequency
        // constant.
        Frequency frequency = Frequency.valueOf(request.frequency.name);

        // A single occurrence skips the frequency phrase and leaves only the suffix, e.g. the once
        // text.
        if (request.occurrences != 1) {
            if (frequency == Frequency.DAILY) {
                buffer.append(recurrenceFormat.formatDailyFrequency(request));
            } else if (frequency == Frequency.WEEKLY) {
                buffer.append(recurrenceFormat.formatWeeklyFrequency(request));
            } else if (frequency == Frequency.MONTHLY) {
                buffer.append(recurrenceFormat.formatMonthlyFrequency(request));
            } else if (frequency == Frequency.YEARLY) {
                buffer.append(recurrenceFormat.formatYearlyFrequency(request));
            }
        }

        // The suffix is always appended, even when the frequency matched none of the four branches
        // above.
        buffer.append(recurrenceFormat.formatSuffix(request));

        return buffer.toString();
    }

}
