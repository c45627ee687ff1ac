/*
 * Declares the two checks run before worked or billable hours are saved. It also holds the message
 * keys for their errors and the field names, used as error contexts, that those errors attach to.
 */
package com.pridedor.folio.service.workedhours;

import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.workedhours.WorkedHoursEntry;

public interface WorkedHoursValidator {

    String START_DATE_REQUIRED = "kt.folio.error.period.start.date.required";
    String END_DATE_REQUIRED = "kt.folio.error.period.end.date.required";
    String EFFORT_REQUIRED = "kt.error.workedhours.required";
    String EFFORT_GREATER_THEN = "kt.error.workedhours.numeric";
    String START_DATE_AFTER_END_DATE = "kt.folio.error.start.before.end";
    String DATES_OUT_OF_BOUND = "kt.error.billable.dates.out.of.bound";
    String START_DATE_IN_PAST = "kt.error.workedhours.in.past";
    /**
     * Start and end conflicts share one message key, so only their context tells them apart.
     */
    String START_DATE_CONFLICTING = "kt.error.period.conflict";
    String END_DATE_CONFLICTING = "kt.error.period.conflict";
    String NO_WAGE_DEFINED = "kt.error.workedhours.no.wage.defined";
    String WORKED_HOURS_FOR_UNASSIGNED = "kt.error.workedhours.for.unassigned";

    /**
     * Context values name the entry fields that an error refers to.
     */
    String START_DATE_ERROR_CONTEXT = "startDate";
    String END_DATE_ERROR_CONTEXT = "endDate";
    String EFFORT_ERROR_CONTEXT = "effort";

    /**
     * Returns every problem found. Callers treat any error as a rejection and persist nothing.
     */
    ErrorCollection validateWorkedHours(FolioUser user, Folio folio, WorkedHoursEntry workedHoursEntry, Position position);
    ErrorCollection validateBillableHours(FolioUser user, Folio folio, WorkedHoursEntry workedHoursEntry, Position position);
}
