/*
 * Validates wage entries for a position, and checks whether deleting a wage or moving its
 * effective date would leave allocations or explicit worked hours dated before the position's
 * earliest wage. Each check builds its own SimpleErrorCollection, and validate merges four of
 * them, so every failure is reported together rather than stopping at the first. The delete and
 * date-update checks apply the change to position.copy() rather than to the position passed in,
 * then run one shared period check on that copy. Dates arrive as strings and are parsed by the
 * date formatting service.
 */
package com.pridedor.folio.service.wage;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.folio.global.AbstractLoggable;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.member.WageDao;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.web.rest.folio.WageEntry;

import java.math.BigDecimal;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WageValidatorImpl extends AbstractLoggable implements WageValidator
{
    @Autowired
    private DateFormattingService datePickerHelper;

    @Autowired
    private WageDao wageDao;

    @Override
    public ErrorCollection validate(FolioUser user, Folio folio, Position position, WageEntry wageEntry)
    {
        ErrorCollection errors = new SimpleErrorCollection();

        // The duplication check still runs when this date check fails, so it receives whatever
        // parseToDate returns for an unparseable string.
        errors.addErrorCollection(validateEffectiveDate(user, wageEntry.startDate, folio));
        errors.addErrorCollection(validateWage(user, wageEntry.getWage()));
        errors.addErrorCollection(validateDuplication(user, folio, position, wageEntry));
        errors.addErrorCollection(validatePosition(position));

        return errors;
    }

    @Override
    public ErrorCollection validateEffectiveDate(FolioUser user, String startDate, Folio folio)
    {
        ErrorCollection errors = new SimpleErrorCollection();

        LocalDate wageStartDate = datePickerHelper.parseToDate(startDate);
        // A null result covers both an empty field and text the parser rejects, and the error is
        // attached to the startDate field.
        if (wageStartDate == null)
        {
            errors.addError("startDate", user.getI18n().getText("kt.wage.error.effective.date.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        return errors;
    }

    private ErrorCollection validatePosition(Position position)
    {
        ErrorCollection errors = new SimpleErrorCollection();
        // Only actual, non-revenue positions may carry wages; this error is a general message, not
        // tied to a field.
        if (!position.isActual() || position.isRevenue())
        {
            errors.addErrorMessage("kt.wage.error.add.team.member.only", ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errors;
    }

    @Override
    public ErrorCollection validateWage(FolioUser user, BigDecimal wage)
    {
        ErrorCollection errors = new SimpleErrorCollection();
        // Null gives the required error and negatives give the range error; zero passes because
        // only compareTo returning -1 fails, so 0.00 is accepted and -0.01 is rejected.
        if (wage == null)
        {
            errors.addError("wage", user.getI18n().getText("kt.error.wage.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        else if (wage.compareTo(BigDecimal.ZERO) == -1)
        {
            errors.addError("wage", user.getI18n().getText("kt.wage.error.wage.inrange"), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errors;
    }

    @Override
    public ErrorCollection validateRate(FolioUser user, BigDecimal rate)
    {
        ErrorCollection errors = new SimpleErrorCollection();
        // Same rules as validateWage with its own required message, and errors are still keyed to
        // the wage field.
        if (rate == null)
        {
            errors.addError("wage", user.getI18n().getText("kt.wage.error.rate.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        else if (rate.compareTo(BigDecimal.ZERO) == -1)
        {
            errors.addError("wage", user.getI18n().getText("kt.wage.error.wage.inrange"), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errors;
    }

    @Override
    public ErrorCollection validateDuplication(FolioUser user, Folio folio, Position position, WageEntry wageEntry)
    {
        ErrorCollection errors = new SimpleErrorCollection();

        LocalDate effectiveDate = datePickerHelper.parseToDate(wageEntry.startDate);

        // The entry's own id is passed along with the position and parsed date, and the DAO
        // decides what counts as a duplicate; the message shows the raw startDate text as the user
        // typed it.
        if (wageDao.isDuplicate(position.getId(), effectiveDate, wageEntry.id))
        {
            errors.addError("startDate", user.getI18n().getText("kt.wage.error.duplicate.entry", wageEntry.startDate), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errors;
    }

    @Override
    public ErrorCollection canDelete(FolioUser user, Folio folio, Position position, Long wageToDeleteId)
    {
        ErrorCollection errors = new SimpleErrorCollection();

        if (position == null)
        {
            errors.addErrorMessage(user.getI18n().getText("kt.folio.error.member.not.found"), ErrorCollection.Reason.NOT_FOUND);
            return errors;
        }

        // A position with one or no wages is refused before any copy is made, so the period check
        // below always sees at least one remaining wage.
        if (position.getWages().size() <= 1)
        {
            errors.addErrorMessage(user.getI18n().getText("kt.wage.error.can.not.delete"), ErrorCollection.Reason.VALIDATION_FAILED);
            return errors;
        }

        // check if can delete
        Position positionCopy = position.copy();
        // deleteWage returns false when the id is not among the copy's wages, which is reported as
        // NOT_FOUND rather than as a validation failure.
        if (!positionCopy.deleteWage(wageToDeleteId))
        {
            errors.addErrorMessage(user.getI18n().getText("kt.wage.error.not.found"), ErrorCollection.Reason.NOT_FOUND);
            return errors;
        }

        // The copy now lacks the deleted wage, so the period check tests whether the remaining
        // wages still start early enough.
        return validateWagePeriod(user, positionCopy);
    }

    @Override
    public ErrorCollection validateUpdatedWagePeriod(FolioUser user, Folio folio, Position position, WageEntry wageToUpdate)
    {
        ErrorCollection errors = new SimpleErrorCollection();

        if (position == null)
        {
            errors.addErrorMessage(user.getI18n().getText("kt.folio.error.member.not.found"), ErrorCollection.Reason.NOT_FOUND);
            return errors;
        }

        LocalDate newStartDate = datePickerHelper.parseToDate(wageToUpdate.startDate);
        Position positionCopy = position.copy();
        // An empty Maybe means no wage with that id exists on the copy.
        Maybe<Wage> updatedWage = positionCopy.updateWageEffectiveDate(wageToUpdate.id, newStartDate);
        if (!updatedWage.isDefined())
        {
            errors.addErrorMessage(user.getI18n().getText("kt.wage.error.not.found"), ErrorCollection.Reason.NOT_FOUND);
            return errors;
        }

        return validateWagePeriod(user, positionCopy);
    }

    private ErrorCollection validateWagePeriod(FolioUser user, Position position)
    {
        ErrorCollection errors = new SimpleErrorCollection();

        Maybe<LocalDate> earliestWageDate = position.getEarliestWageDate();

        Maybe<LocalDate> earliestAllocationDate = position.getEarliestAllocationDate();
        // Both checks compare against the earliest wage date after the simulated change, and both
        // can fire and add separate startDate errors; for example, an allocation starting one day
        // before the earliest remaining wage fails this test.
        if (earliestAllocationDate.isDefined() && earliestAllocationDate.get().isBefore(earliestWageDate.get()))
        {
            errors.addError("startDate", user.getI18n().getText("kt.wage.error.has.allocation.cant.update"), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        Maybe<LocalDate> earliestExplicitWorkedHoursDate = position.getEarliestExplicitWorkedHoursDate();
        if (earliestExplicitWorkedHoursDate.isDefined() && earliestExplicitWorkedHoursDate.get().isBefore(earliestWageDate.get()))
        {
            errors.addError("startDate", user.getI18n().getText("kt.wage.error.has.workedhours.cant.update"), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        return errors;
    }
}
