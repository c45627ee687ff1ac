package com.pridedor.folio.service.allocation;

import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;

import org.joda.time.LocalDate;

/**
 * Validates allocation entries. Each problem is added as an error keyed by a context id that names
 * the form field, with an i18n key for the message.
 */
public interface AllocationValidator {

    public static final String ALLOCATION_START_DATE_CONTEXT_ID             = "startDate";
    public static final String ALLOCATION_START_DATE_REQUIRED               = "kt.folio.error.period.start.date.required";
    public static final String ALLOCATION_START_DATE_INVALID                = "kt.allocation.error.start.date.invalid";
    public static final String POSITION_HAS_NO_WAGE_AT_ALLOCATION_START     = "kt.allocation.error.start.date.no.wage.specified";

    public static final String ALLOCATION_END_DATE_CONTEXT_ID               = "endDate";
    public static final String ALLOCATION_END_DATE_REQUIRED                 = "kt.folio.error.period.end.date.required";
    public static final String ALLOCATION_END_DATE_INVALID                  = "kt.allocation.error.end.date.invalid";
    public static final String ALLOCATION_PERIOD_INVALID                    = "kt.folio.error.start.before.end";
    /**
     * Has no context id of its own among these constants.
     */
    public static final String ALLOCATION_REQUIRED                  = "kt.allocation.error.required";

    /**
     * The weight must be present and not negative; zero is accepted.
     */
    public static final String ALLOCATION_WEIGHT_CONTEXT_ID                 = "weight";
    public static final String ALLOCATION_WEIGHT_REQUIRED                   = "kt.allocation.error.weight.required";
    public static final String ALLOCATION_WEIGHT_INVALID                    = "kt.allocation.error.weight.invalid";

    /**
     * Validates an allocation to be added to the given position.
     * For more information see:
     * {@link #validateAllocation(com.pridedor.folio.model.user.FolioUser, com.pridedor.folio.util.fugue.Maybe, com.pridedor.folio.web.rest.folio.team.AllocationEntry, boolean) }
     */
    ErrorCollection validateAllocation(FolioUser user, Position position, AllocationEntry allocation);

    /**
     * Validates an allocation entry. It performs mandatory checks, then verify start and end date are valid.
     * Furthermore, it validates that a wage is specified when the allocation starts and that the allocation weight is
     * a non-negative number.
     *
     * @param earliestWageDate If the position has a wage specified, the start of the "earliest" of those.
     * @param applyUserRates If user resource rates are applied to the position.
     * @return A Jira error collection containing the errors.
     */
    ErrorCollection validateAllocation(FolioUser user, Maybe<LocalDate> earliestWageDate, AllocationEntry allocation, boolean applyUserRates);

}
