/*
 * Validation contract for expenses, positions, team members, allocations and revenues, where each
 * check returns a JIRA ErrorCollection. The *_ERROR_CONTEXT strings name the input an error
 * belongs to, and the other constants are dotted keys for error text, so callers and
 * implementations share one set of names. Every method takes the acting user first. Some also take
 * the folio, or an existing Expense or Position, besides the input being checked.
 */
package com.pridedor.folio.service.expense;

import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.ExpenseEntry;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;

import java.math.BigDecimal;
import java.util.List;

import org.joda.time.LocalDate;

public interface ExpenseValidator
{
    /**
     * Short input names such as name, amount or endDate, used to say which input an error refers
     * to.
     */
    public static final String NAME_ERROR_CONTEXT = "name";
    public static final String MEMBER_ERROR_CONTEXT = "member";
    public static final String EFFORT_ERROR_CONTEXT = "effort";
    public static final String TYPE_ERROR_CONTEXT = "type";
    public static final String TITLE_ERROR_CONTEXT = "title";
    public static final String AMOUNT_ERROR_CONTEXT = "amount";
    public static final String CURRENCY_ERROR_CONTEXT = "currency";
    public static final String END_DATE_ERROR_CONTEXT = "endDate";
    public static final String START_DATE_ERROR_CONTEXT = "startDate";
    public static final String DESCRIPTION_ERROR_CONTEXT = "description";

    /**
     * Error keys, grouped by the prefixes kt.folio, kt.expense and kt.position.
     */
    public static final String INVALID_EFFORT_VALUE = "kt.position.error.invalid.effort.value";
    public static final String EFFORT_VALUE_ZERO = "kt.position.error.invalid.effort.zero";
    public static final String NAME_REQUIRED = "kt.folio.error.name.required";
    public static final String MEMBER_INVALID = "kt.folio.error.member.invalid";
    public static final String NAME_TOO_LONG = "kt.folio.error.name.too.long";
    public static final String AMOUNT_REQUIRED = "kt.expense.error.amount.required";
    public static final String CURRENCY_REQUIRED = "kt.folio.error.currency.required";
    public static final String CURRENCY_INVALID = "kt.folio.error.currency.invalid";
    public static final String DESCRIPTION_TOO_LONG = "kt.folio.error.description.too.long";
    public static final String MEMBER_NOT_FOUND = "kt.folio.error.member.not.found";
    public static final String TYPE_REQUIRED = "kt.expense.error.type.required";
    public static final String TYPE_TOO_LONG = "kt.expense.error.type.too.long";
    public static final String ROLE_REQUIRED = "kt.position.error.title.required";
    public static final String BUDGET_EXPENSE_CANT_HAVE_CUSTOMFIELD =
        "kt.folio.error.no.customfield.in.planned";
    public static final String AMOUNT_OUT_OFF_RANGE = "kt.expense.error.amount.inrange";
    /**
     * Paired keys for a start date that falls after the end date, one worded from the start side
     * and one from the end side.
     */
    public static final String INCURRENCE_START_DATE_AFTER_END_DATE =
        "kt.expense.error.startdate.after.enddate";
    public static final String INCURRENCE_END_DATE_BEFORE_START_DATE =
        "kt.expense.error.enddate.before.startdate";
    public static final String INCURRENCE_DATE_REQUIRED = "kt.folio.error.startdate.required";
    public static final String INCURRENCE_END_DATE_REQUIRED = "kt.folio.error.enddate.required";
    public static final String MEMBER_ALREADY_EXIST = "kt.position.error.member.elready.exist";
    public static final String MEMBER_ALREADY_EXIST_INACTIVE = "kt.position.error.member.inactive.elready.exist";
    public static final String MEMBER_HAS_WORKED_HOURS = "kt.position.error.member.has.worked.hours";
    public static final String DATE_REQUIRED = "kt.folio.error.date.required";

    ErrorCollection validateRecurrence(FolioUser actor, ExpenseEntry expense);

    ErrorCollection validateName(FolioUser actor, String expenseCategory);

    ErrorCollection validateAmount(FolioUser actor, BigDecimal amount);

    ErrorCollection validateCurrency(FolioUser actor, String currency);

    /**
     * Checks a whole expense entry under a given name, while the single-value checks above each
     * take one value.
     */
    ErrorCollection validateExpense(FolioUser actor, String name, ExpenseEntry expense);

    ErrorCollection validateType(FolioUser actor, String name);

    ErrorCollection validatePosition(FolioUser actor, PositionEditEntry position);

    /**
     * The second overload also takes an existing Position next to the edit entry.
     */
    ErrorCollection validateTeamMember(FolioUser actor, PositionEditEntry position, Folio folio);

    ErrorCollection validateTeamMember(FolioUser actor, Position position, PositionEditEntry position2, Folio folio);

    ErrorCollection validateAllocationDates(FolioUser actor, AllocationEntry allocationEntry);

    ErrorCollection validateDescription(FolioUser actor, String description);

    ErrorCollection validateMember(FolioUser actor, Folio folio, UserEntry userEntry);

    ErrorCollection validateRole(FolioUser actor, Integer id);

    /**
     * Revenue checks: a plain revenue takes an entity string and an expense entry, a consulting
     * revenue takes a position edit entry, and its member is checked from a UserEntry.
     */
    ErrorCollection validateRevenue(FolioUser actor, String entity, ExpenseEntry entry);

    ErrorCollection validateConsultingRevenue(FolioUser actor, Folio folio, PositionEditEntry it);

    ErrorCollection validateCustomFields(FolioUser actor, List<CustomFieldEntry> customFields);

    ErrorCollection validateConsultingRevenueMember(FolioUser actor, Folio folio, UserEntry userEntry);

    /**
     * The payment date checks take the Expense and a Joda LocalDate, not a REST entry type.
     */
    ErrorCollection validateFirstPaymentDate(FolioUser actor, Expense expenseType, LocalDate firstPaymentDate);

    ErrorCollection validateLastPaymentDate(FolioUser actor, Expense expenseType, LocalDate lastPaymentDate);

}
