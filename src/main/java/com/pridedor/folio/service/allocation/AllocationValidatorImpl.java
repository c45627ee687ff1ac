/*
 * Checks an allocation entry's start date, end date and weight. For each problem it adds a
 * localized VALIDATION_FAILED error, keyed by field, to one SimpleErrorCollection and returns it.
 * The Position overload reduces the position to its first wage's start date and its user-rates
 * flag, then delegates to the Maybe overload. Start-date checks run only for positions not
 * applying user rates, while end-date and weight checks always run. Each check adds at most one
 * error, so one entry yields at most three.
 */
package com.pridedor.folio.service.allocation;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AllocationValidatorImpl implements AllocationValidator {

    /**
     * A null result from parseToDate is what marks a non-blank date string as invalid in the
     * checks below.
     */
    @Autowired private DateFormattingService datePickerHelper;

    @Override
    public ErrorCollection validateAllocation(FolioUser user, Position position, AllocationEntry allocation) {
        // Wrapping the first wage in an Option lets the next line pass either that wage's start
        // date or an empty LocalDate Option as the earliest wage date.
        Option<Wage> firstWage = Option.option(position.getFirstWage());
        return validateAllocation(user, firstWage.isDefined() ? Option.some(firstWage.get().getStartDate()) : Option.none(LocalDate.class), allocation, position.isApplyingUserRates());
    }

    @Override
    public ErrorCollection validateAllocation(FolioUser user, Maybe<LocalDate> earliestWageDate, AllocationEntry allocation, boolean isApplyingUserRates) {
        ErrorCollection errors = new SimpleErrorCollection();

        if (!isApplyingUserRates) {
            // we validate start date only if we're not using user rates for valuation
            validateStartDate(user, earliestWageDate, allocation, errors);
        }
        // These checks do not stop at the first failure, so errors from every field end up in the
        // same collection for the caller to show together.
        validateEndDate(user, allocation, errors);
        validateWeight(user, allocation, errors);
        return errors;
    }

    private void validateWeight(FolioUser user, AllocationEntry allocation, ErrorCollection errors) {
        // A null weight is reported as required. Only a value comparing below BigDecimal.ZERO is
        // invalid, so 0 passes and -0.5 fails.
        if (allocation.weight == null) {
            errors.addError(ALLOCATION_WEIGHT_CONTEXT_ID, user.getI18n().getText(ALLOCATION_WEIGHT_REQUIRED), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (allocation.weight.compareTo(BigDecimal.ZERO) < 0) {
            errors.addError(ALLOCATION_WEIGHT_CONTEXT_ID, user.getI18n().getText(ALLOCATION_WEIGHT_INVALID), ErrorCollection.Reason.VALIDATION_FAILED);
        }
    }

    private void validateEndDate(FolioUser user, AllocationEntry allocation, ErrorCollection errors) {
        // Blank covers null, empty and whitespace-only strings, so "  " is reported as required
        // rather than as invalid.
        if (StringUtils.isBlank(allocation.endDate)) {
            errors.addError(ALLOCATION_END_DATE_CONTEXT_ID, user.getI18n().getText(ALLOCATION_END_DATE_REQUIRED), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (datePickerHelper.parseToDate(allocation.endDate) == null) {
            errors.addError(ALLOCATION_END_DATE_CONTEXT_ID, user.getI18n().getText(ALLOCATION_END_DATE_INVALID), ErrorCollection.Reason.VALIDATION_FAILED);
        } else {
            LocalDate startDate = datePickerHelper.parseToDate(allocation.startDate);
            LocalDate endDate = datePickerHelper.parseToDate(allocation.endDate);
            // A period that Period.isValid rejects is reported under the end-date field, even
            // though the start date is part of the check.
            if (!new Period(startDate, endDate).isValid()) {
                errors.addError(ALLOCATION_END_DATE_CONTEXT_ID, user.getI18n().getText(ALLOCATION_PERIOD_INVALID), ErrorCollection.Reason.VALIDATION_FAILED);
            }
        }
    }

    private void validateStartDate(FolioUser user, Maybe<LocalDate> earliestWageDate, AllocationEntry allocation, ErrorCollection errors) {
        if (StringUtils.isBlank(allocation.startDate)) {
            errors.addError(ALLOCATION_START_DATE_CONTEXT_ID, user.getI18n().getText(ALLOCATION_START_DATE_REQUIRED), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (datePickerHelper.parseToDate(allocation.startDate) == null) {
            errors.addError(ALLOCATION_START_DATE_CONTEXT_ID, user.getI18n().getText(ALLOCATION_START_DATE_INVALID), ErrorCollection.Reason.VALIDATION_FAILED);
        } else {
            LocalDate allocationStart = datePickerHelper.parseToDate(allocation.startDate);
            // The position needs a wage in force when the allocation begins. It fails when no wage
            // exists, or when the earliest wage starts after the allocation. With a wage from the
            // 10th, an allocation from the 5th fails; one from the 10th passes because isAfter is
            // strict.
            if (!earliestWageDate.isDefined() || earliestWageDate.get().isAfter(allocationStart)) {
                errors.addError(ALLOCATION_START_DATE_CONTEXT_ID, user.getI18n().getText(POSITION_HAS_NO_WAGE_AT_ALLOCATION_START), ErrorCollection.Reason.VALIDATION_FAILED);
            }
        }
    }
}
