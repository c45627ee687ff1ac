/*
 * Validates a recurrence entry for a user and returns localized field errors, normalizing the
 * entry in place as it goes. The public validate parses the start and end date strings through the
 * date service. The private overload then checks the dates and checks that a frequency is given
 * and names a known Frequency constant. Only after that does it dispatch to a per-frequency check.
 * Those checks null out fields the chosen frequency does not use, so the entry is modified even
 * when a date error is reported, because the date errors do not stop the dispatch.
 */
package com.pridedor.folio.service.recurrence;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.folio.global.AbstractLoggable;
import com.pridedor.folio.model.expense.Frequency;
import com.pridedor.folio.model.expense.MonthlyBy;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.web.rest.folio.RecurrenceEntry;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RecurrenceValidatorImpl extends AbstractLoggable implements RecurrenceValidator {

    @Autowired
    private DateFormattingService datePickerHelper;

    @Override
    public ErrorCollection validate(final FolioUser owner, final RecurrenceEntry recurrenceEntry) {
        // A null start date becomes a required-field error below, while a null end date is
        // accepted and skips the ordering check.
        LocalDate startDate = datePickerHelper.parseToDate(recurrenceEntry.startDate);
        LocalDate endDate = datePickerHelper.parseToDate(recurrenceEntry.endDate);

        return validate(owner, recurrenceEntry, startDate, endDate);
    }

    private ErrorCollection validate(final FolioUser user, final RecurrenceEntry recurrenceEntry, final LocalDate startDate, final LocalDate endDate) {
        ErrorCollection errors = new SimpleErrorCollection();

        // At most one date branch runs: a missing start date skips the ordering check. Since
        // isBefore is strict, an end date equal to the start date passes. An end date one day
        // before the start adds two errors, one for each field, so both inputs can be flagged.
        if (startDate == null) {
            errors.addError("startDate", user.getI18n().getText("kt.folio.error.startdate.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (endDate != null && endDate.isBefore(startDate)) {
            errors.addError("endDate", user.getI18n().getText("kt.expense.error.enddate.before.startdate"), ErrorCollection.Reason.VALIDATION_FAILED);
            errors.addError("startDate", user.getI18n().getText("kt.expense.error.startdate.after.enddate"), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        // Frequency errors gate the per-frequency check because validateByFrequency calls
        // Frequency.valueOf, which would throw on a null entry or an unknown name.
        ErrorCollection frequencyValidationErrors = validateFrequency(user, recurrenceEntry);
        errors.addErrorCollection(frequencyValidationErrors);
        if (!frequencyValidationErrors.hasAnyErrors()) {
            errors.addErrorCollection(validateByFrequency(user, recurrenceEntry));
        }

        return errors;
    }

    private ErrorCollection validateByFrequency(final FolioUser user, final RecurrenceEntry recurrenceEntry) {
        // valueOf cannot fail here because validateFrequency has already accepted the name. Any
        // constant not listed below falls through to an empty collection.
        final Frequency frequency = Frequency.valueOf(recurrenceEntry.frequency.name);
        if (frequency == Frequency.ONCE) {
            return validateOnceFrequency(recurrenceEntry);
        } else if (frequency == Frequency.HOURLY) {
            return validateHourlyFrequency(user);
        } else if (frequency == Frequency.DAILY) {
            return validateDailyFrequency(recurrenceEntry);
        } else if (frequency == Frequency.WEEKLY) {
            return validateWeeklyFrequency(user, recurrenceEntry);
        } else if (frequency == Frequency.MONTHLY) {
            return validateMonthlyFrequency(user, recurrenceEntry);
        } else if (frequency == Frequency.YEARLY) {
            return validateYearlyFrequency(recurrenceEntry);
        } else {
            return new SimpleErrorCollection();
        }
    }

    /**
     * A missing frequency and an unknown frequency name produce different messages, and both are
     * keyed on "frequency".
     */
    private ErrorCollection validateFrequency(final FolioUser user, final RecurrenceEntry recurrenceEntry) {
        ErrorCollection errors = new SimpleErrorCollection();

        if (recurrenceEntry.frequency == null) {
            errors.addError("frequency", user.getI18n().getText("kt.folio.calendar.error.frequency.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        } else {
            try {
                Frequency.valueOf(recurrenceEntry.frequency.name);
            } catch (IllegalArgumentException e) {
                errors.addError("frequency", user.getI18n().getText("kt.folio.calendar.error.frequency.invalid"), ErrorCollection.Reason.VALIDATION_FAILED);
            }
        }

        return errors;
    }

    /**
     * ONCE forces a single occurrence with interval 1 and drops the by/on settings and the end
     * date. It never reports an error.
     */
    private ErrorCollection validateOnceFrequency(final RecurrenceEntry recurrenceEntry) {
        ErrorCollection errors = new SimpleErrorCollection();

        recurrenceEntry.occurrences = 1;
        recurrenceEntry.interval = 1;
        recurrenceEntry.recurrenceBy = null;
        recurrenceEntry.recurrenceOn = null;
        recurrenceEntry.endDate = null;

        return errors;
    }

    /**
     * HOURLY is always rejected, whatever the rest of the entry contains.
     */
    private ErrorCollection validateHourlyFrequency(final FolioUser user) {
        SimpleErrorCollection errorCollection = new SimpleErrorCollection();
        errorCollection.addError("frequency", user.getI18n().getText("kt.expense.error.hourly.not.allowed"), ErrorCollection.Reason.VALIDATION_FAILED);
        return errorCollection;
    }

    /**
     * DAILY keeps the interval, the occurrence count and the end date unchecked, and clears only
     * the by/on settings.
     */
    private ErrorCollection validateDailyFrequency(final RecurrenceEntry recurrenceEntry) {
        ErrorCollection errors = new SimpleErrorCollection();

        recurrenceEntry.recurrenceBy = null;
        recurrenceEntry.recurrenceOn = null;

        return errors;
    }

    /**
     * WEEKLY drops recurrenceBy and requires an interval of at least 1 and at least one selected
     * day. Both errors can be reported together. The day error is keyed "repeatOn", not after the
     * field name.
     */
    private ErrorCollection validateWeeklyFrequency(final FolioUser user, final RecurrenceEntry recurrenceEntry) {
        ErrorCollection errors = new SimpleErrorCollection();

        recurrenceEntry.recurrenceBy = null;

        if (recurrenceEntry.interval < 1) {
            errors.addError("interval", user.getI18n().getText("kt.folio.calendar.error.interval.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        if (recurrenceEntry.recurrenceOn == null || recurrenceEntry.recurrenceOn.length == 0) {
            errors.addError("repeatOn", user.getI18n().getText("kt.folio.calendar.error.repeat.on.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        return errors;
    }

    /**
     * MONTHLY drops the day selection and requires recurrenceBy to name a MonthlyBy constant. The
     * interval is not checked here.
     */
    private ErrorCollection validateMonthlyFrequency(final FolioUser user, final RecurrenceEntry recurrenceEntry) {
        ErrorCollection errors = new SimpleErrorCollection();

        recurrenceEntry.recurrenceOn = null;

        if (recurrenceEntry.recurrenceBy == null) {
            errors.addError("monthlyBy", user.getI18n().getText("kt.folio.calendar.error.monthlyby.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        } else {
            try {
                MonthlyBy.valueOf(recurrenceEntry.recurrenceBy.name);
            } catch (IllegalArgumentException e) {
                errors.addError("monthlyBy", user.getI18n().getText("kt.folio.calendar.error.monthlyby.invalid"), ErrorCollection.Reason.VALIDATION_FAILED);
            }
        }

        return errors;
    }

    /**
     * YEARLY keeps only the interval and dates and clears both by/on settings.
     */
    private ErrorCollection validateYearlyFrequency(final RecurrenceEntry recurrenceEntry) {
        ErrorCollection errors = new SimpleErrorCollection();

        recurrenceEntry.recurrenceBy = null;
        recurrenceEntry.recurrenceOn = null;

        return errors;
    }
}
