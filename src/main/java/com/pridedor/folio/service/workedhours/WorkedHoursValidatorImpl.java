/*
 * Validates a worked-hours or billable-hours entry for a position and returns every problem found,
 * rather than stopping at the first one. Each public method parses the entry's start and end
 * strings into a Period that also carries the non-working days of the position's working schedule
 * for the folio. It then runs a fixed sequence of private checks and merges their ErrorCollections
 * into one. The conflict and wage checks return no errors for an invalid period, so the date
 * checks alone report that problem. Field errors use the keys startDate, endDate and effort, while
 * an unassigned position gets a general message with reason FORBIDDEN.
 */
package com.pridedor.folio.service.workedhours;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.folio.global.AbstractLoggable;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.member.WorkedHours;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.ErrorCollectionUtils;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.format.EffortFormat;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.web.rest.folio.workedhours.WorkedHoursEntry;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkedHoursValidatorImpl extends AbstractLoggable implements WorkedHoursValidator
{
    /**
     * Converts the entry's date strings to LocalDate, and formats folio and conflicting-entry
     * dates back to strings for error messages.
     */
    @Autowired private DateFormattingService datePickerHelper;

    @Override
    public ErrorCollection validateWorkedHours(FolioUser user, Folio folio, WorkedHoursEntry workedHoursEntry, Position position) {
        ErrorCollection errors = new SimpleErrorCollection();
        final LocalDate startDate = datePickerHelper.parseToDate(workedHoursEntry.startDate);
        final LocalDate endDate = datePickerHelper.parseToDate(workedHoursEntry.endDate);

        // The date checks below handle a null start or end in the resulting period.
        final Period period = new Period(startDate, endDate, position.getWorkingSchedule(folio).getNonWorkingDays());

        // Every check runs whatever earlier ones found, so one response can hold date, conflict,
        // wage, effort and member errors together.
        errors.addErrorCollection(validateWorkedDates(user, period, folio));
        errors.addErrorCollection(validateNoConflicts(user, period, workedHoursEntry.id, position));

        // Positions synched with JIRA skip the wage check entirely.
        if (!position.isSynchedWithJIRA())
        {
            errors.addErrorCollection(validateWageDefinedForPeriod(user, period, position));
        }

        errors.addErrorCollection(validateEffort(user, workedHoursEntry.getEffort()));
        errors.addErrorCollection(validateMember(user, position));

        return errors;
    }

    @Override
    public ErrorCollection validateBillableHours(FolioUser user, Folio folio, WorkedHoursEntry workedHoursEntry, Position position)
    {
        ErrorCollection errors = new SimpleErrorCollection();

        final LocalDate startDate = datePickerHelper.parseToDate(workedHoursEntry.startDate);
        final LocalDate endDate = datePickerHelper.parseToDate(workedHoursEntry.endDate);

        final Period period = new Period(startDate, endDate, position.getWorkingSchedule(folio).getNonWorkingDays());

        // Billable entries are bounded by the first allocation instead of the folio start, and no
        // wage check is made.
        errors.addErrorCollection(validateBillableDates(user, period, position));
        errors.addErrorCollection(validateNoConflicts(user, period, workedHoursEntry.id, position));
        errors.addErrorCollection(validateEffort(user, workedHoursEntry.getEffort()));
        errors.addErrorCollection(validateMember(user, position));

        return errors;
    }

    private ErrorCollection validateMember(FolioUser user, Position position)
    {
        // Assigned positions pass; otherwise the message has reason FORBIDDEN and is not tied to a
        // form field.
        if(position.isAssigned())
        {
            return ErrorCollectionUtils.noErrors();
        }

        ErrorCollection errors = new SimpleErrorCollection();

        errors.addErrorMessage(user.getI18n().getText("kt.error.workedhours.for.unassigned"), ErrorCollection.Reason.FORBIDDEN);

        return errors;
    }

    private ErrorCollection validateNoConflicts(FolioUser user, Period period, Long workedHoursId, Position position)
    {
        if(!period.isValid())
        {
            //There is a validation error below that addresses this problem already
            return ErrorCollectionUtils.noErrors();
        }

        ErrorCollection errors = new SimpleErrorCollection();

        for(WorkedHours workedHours : position.getWorkedHours())
        {
            // Skips unsaved entries with a null id and the entry being edited, so an entry never
            // conflicts with its own stored dates. For a new entry workedHoursId is null, and
            // since Long.equals(null) is false, every saved entry is compared.
            if(workedHours.getId() != null && !workedHours.getId().equals(workedHoursId))
            {
                // Each existing entry yields at most one error: the new start is tested first, and
                // the new end only if the start is not inside. For example, existing 1st to 5th
                // against new 3rd to 8th gives a startDate error.
                if(workedHours.getPeriod(new ArrayList<>()).contains(period.start()))
                {
                    addConflictError(user, "startDate", "kt.error.period.conflict", workedHours, errors);
                }
                else if(workedHours.getPeriod(new ArrayList<>()).contains(period.end()))
                {
                    addConflictError(user, "endDate", "kt.error.period.conflict", workedHours, errors);
                }
            }
        }

        return errors;
    }

    /**
     * The period passes if at least one of the position's wages starts on or before the period
     * start.
     */
    private ErrorCollection validateWageDefinedForPeriod(FolioUser user, Period period, Position position)
    {
        if(!period.isValid())
        {
            return ErrorCollectionUtils.noErrors();
        }

        ErrorCollection errors = new SimpleErrorCollection();

        List<Wage> wages = position.getWages();
        // Wages are sorted by natural ordering, and the scan stops at the first wage for which
        // DateUtils.afterOrEquals(wage start, period start) holds.
        Collections.sort(wages);

        boolean isValid = false;
        for(Wage wage: wages)
        {
            if(DateUtils.afterOrEquals(wage.getStartDate(), period.start()))
            {
                isValid = true;
                break;
            }
        }

        // An empty wage list also ends here with the startDate error.
        if(!isValid)
        {
            errors.addError("startDate", user.getI18n().getText("kt.error.workedhours.no.wage.defined"), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        return errors;
    }

    private ErrorCollection validateWorkedDates(FolioUser user, Period period, Folio folio)
    {
        ErrorCollection errors = new SimpleErrorCollection();

        // Missing start and end are reported against their own fields; the ordering and
        // folio-range checks run only when both dates exist.
        if(period.start() == null)
        {
            errors.addError("startDate", user.getI18n().getText("kt.folio.error.period.start.date.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        if(period.end() == null)
        {
            errors.addError("endDate", user.getI18n().getText("kt.folio.error.period.end.date.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        if(period.start() != null && period.end() != null)
        {
            // A reversed period is attached to startDate, and the folio-start check still runs, so
            // both errors can appear together.
            if(!period.isValid())
            {
                errors.addError("startDate", user.getI18n().getText("kt.folio.error.start.before.end"), ErrorCollection.Reason.VALIDATION_FAILED);
            }
            // Only a period ending before the folio start fails here; the message shows the
            // folio's start and end dates formatted for display.
            if(period.endsBefore(folio.getStartDate()))
            {
                String startDate = datePickerHelper.parseDateToString(folio.getStartDate());
                String endDate = datePickerHelper.parseDateToString(folio.getEndDate());
                errors.addError("startDate", user.getI18n().getText("kt.error.workedhours.in.past", startDate, endDate), ErrorCollection.Reason.VALIDATION_FAILED);
            }
        }

        return errors;
    }

    private ErrorCollection validateBillableDates(FolioUser user, Period period, Position position)
    {
        ErrorCollection errors = new SimpleErrorCollection();

        if (period.start() == null)
        {
            errors.addError("startDate", user.getI18n().getText("kt.folio.error.period.start.date.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        if (period.end() == null)
        {
            errors.addError("endDate", user.getI18n().getText("kt.folio.error.period.end.date.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        if (period.start() != null && period.end() != null)
        {
            if (!period.isValid())
            {
                errors.addError("startDate", user.getI18n().getText("kt.folio.error.start.before.end"), ErrorCollection.Reason.VALIDATION_FAILED);
            }

            Maybe<Allocation> firstAllocation = position.getFirstAllocation();

            // Fails when there is no first allocation or the period is not wholly inside that
            // allocation's dates; the short-circuit keeps get() off an empty Maybe.
            if(!firstAllocation.isDefined() || !new Period(firstAllocation.get().getStartDate(), firstAllocation.get().getEndDate()).contains(period))
            {
                errors.addError("startDate", user.getI18n().getText("kt.error.billable.dates.out.of.bound"), ErrorCollection.Reason.VALIDATION_FAILED);
            }
        }

        return errors;
    }

    private ErrorCollection validateEffort(FolioUser user, BigDecimal effort)
    {
        ErrorCollection errors = new SimpleErrorCollection();

        // Zero passes because ZERO.compareTo(0) is 0, and compareTo ignores scale, so 0.00 passes
        // too. An effort of -0.5 gives 1 and fails.
        if(effort == null)
        {
            errors.addError("effort", user.getI18n().getText("kt.error.workedhours.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        else if(BigDecimal.ZERO.compareTo(effort) > 0)
        {
            errors.addError("effort", user.getI18n().getText("kt.error.workedhours.numeric"), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        return errors;
    }

    private void addConflictError(FolioUser user, String ctx, String key, WorkedHours workedHours, ErrorCollection errors)
    {
        // The message arguments describe the existing clashing entry: its start, its end and its
        // formatted effort. ctx names the field that receives the error.
        String startConflict = datePickerHelper.parseDateToString(workedHours.getStartDate());
        String endConflict = datePickerHelper.parseDateToString(workedHours.getEndDate());

        String effortConflict = EffortFormat.formatEffort(user.getI18n(), workedHours.getEffort());

        errors.addError(ctx, user.getI18n().getText(key, startConflict, endConflict, effortConflict), ErrorCollection.Reason.VALIDATION_FAILED);
    }


}
