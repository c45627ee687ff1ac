/*
 * Defines how a recurrence entry is checked. It also holds the field names errors are reported
 * under and the i18n keys of their messages.
 */
package com.pridedor.folio.service.recurrence;

import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.RecurrenceEntry;

public interface RecurrenceValidator {

    /**
     * These context names identify which input field an error belongs to.
     */
    String END_DATE_ERROR_CONTEXT = "endDate";

    String START_DATE_ERROR_CONTEXT = "startDate";

    String INTERVAL_ERROR_CONTEXT = "interval";

    String MONTHLY_BY_ERROR_CONTEXT = "monthlyBy";

    String FREQUENCY_ERROR_CONTEXT = "frequency";

    String REPEAT_ON_ERROR_CONTEXT = "repeatOn";

    //
    // Error messages
    //

    String START_DATE_REQUIRED = "kt.folio.error.startdate.required";

    String FREQUENCY_REQUIRED = "kt.folio.calendar.error.frequency.required";

    String FREQUENCY_INVALID = "kt.folio.calendar.error.frequency.invalid";

    String INTERVAL_REQUIRED = "kt.folio.calendar.error.interval.required";

    String REPEAT_ON_REQUIRED = "kt.folio.calendar.error.repeat.on.required";

    String MONTHLY_BY_REQUIRED = "kt.folio.calendar.error.monthlyby.required";

    String MONTHLY_BY_INVALID = "kt.folio.calendar.error.monthlyby.invalid";

    String START_DATE_AFTER_END_DATE = "kt.expense.error.startdate.after.enddate";

    String END_DATE_BEFORE_START_DATE = "kt.expense.error.enddate.before.startdate";

    String HOURLY_NOT_ALLOWED_FOR_EXPENSE = "kt.expense.error.hourly.not.allowed";

    /**
     * Returns an ErrorCollection listing the problems found in the entry for the given user.
     */
    ErrorCollection validate(FolioUser user, RecurrenceEntry recurrenceEntry);

}
