/*
 * Validates the entries received for expenses, revenues, team positions, consulting revenue,
 * payment dates and allocation dates, and returns the problems as an ErrorCollection of localized
 * messages, most of them keyed by field name. Each public check builds small per-field collections
 * and merges them with addErrorCollection. Wage, allocation, recurrence and custom field rules are
 * handed to injected validators. Expense and revenue checks run every field check and gather all
 * errors. Team member checks stop at the first stage that fails. Allocations are checked only
 * after every wage passes, because they need the earliest wage start date.
 */
package com.pridedor.folio.service.expense;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.folio.global.AbstractLoggable;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.expense.PositionDao;
import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.allocation.AllocationValidator;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.customfield.CustomFieldValidator;
import com.pridedor.folio.service.recurrence.RecurrenceValidator;
import com.pridedor.folio.service.wage.WageValidator;
import com.pridedor.folio.util.CurrencyUtils;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.ExpenseEntry;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;
import com.pridedor.folio.web.rest.folio.WageEntry;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExpenseValidatorImpl extends AbstractLoggable implements ExpenseValidator {

	/**
	 * Used to test whether a date string can be parsed, to parse it to a LocalDate, and to format
	 * today's date inside an error message.
	 */
	@Autowired
	private DateFormattingService datePickerHelper;

	@Autowired
	private WageValidator wageValidator;

	@Autowired
	private AllocationValidator allocationValidator;

	@Autowired
	private RecurrenceValidator recurrenceValidator;

	@Autowired
	private CustomFieldValidator customFieldValidator;

	/**
	 * Read only by the duplication check, to find a position that already holds the entry's member
	 * in the folio.
	 */
	@Autowired
	private PositionDao positionDao;


	/**
	 * Every check runs no matter what earlier ones found, so the caller gets all field errors at
	 * once. The entry's public fields are read directly, so a null entry throws a
	 * NullPointerException. The type is taken from the separate argument, not from the entry.
	 */
	@Override
	public ErrorCollection validateExpense(final FolioUser user, final String expenditureType, final ExpenseEntry expense) {
		final ErrorCollection errors = new SimpleErrorCollection();
		errors.addErrorCollection(validateName(user, expense.name));
		errors.addErrorCollection(validateDescription(user, expense.description));
		errors.addErrorCollection(validateAmount(user, expense.getAmount()));
		errors.addErrorCollection(validateCurrency(user, expense.currencyCode));
		errors.addErrorCollection(validateType(user, expenditureType));
		errors.addErrorCollection(validateRecurrence(user, expense));
		errors.addErrorCollection(validateCustomFields(user, expense.customFieldValues));

		return errors;
	}

	/**
	 * There is no member or duplication check on this path. Name, description and role are always
	 * checked, and wages and allocations go through the shared path, where allocations are checked
	 * only when the wages pass.
	 */
	@Override
	public ErrorCollection validatePosition(final FolioUser user, final PositionEditEntry positionEntry ) {
		final ErrorCollection errors = new SimpleErrorCollection();
		errors.addErrorCollection(validateName(user, positionEntry.name));
		errors.addErrorCollection(validateDescription(user, positionEntry.description));
		errors.addErrorCollection(validateRole(user, positionEntry.teamRoleId));

		errors.addErrorCollection(validateWagesAndAllocations(user, positionEntry.getWages(), positionEntry.getAllocations(),
				positionEntry.isApplyingUserRates()));
		return errors;
	}

	@Override
	public ErrorCollection validateConsultingRevenue(final FolioUser user, final Folio folio,  final PositionEditEntry teamMemberEntry){
		final ErrorCollection errors = new SimpleErrorCollection();
		// The member must be given, non-blank and not the "unassigned" key.
		errors.addErrorCollection(validateConsultingRevenueMember(user, folio, teamMemberEntry.getMember()));
		errors.addErrorCollection(validateDescription(user, teamMemberEntry.description));
		errors.addErrorCollection(validateRole(user, teamMemberEntry.teamRoleId));
		// Consulting revenue needs at least one allocation. The shared wage and allocation check
		// below accepts an empty allocation list, and is given one in place of a missing list.
		errors.addErrorCollection(validateAllocationIsSpecified(user, teamMemberEntry.getAllocations()));
		errors.addErrorCollection(validateWagesAndAllocations(user, teamMemberEntry.getWages(),
				teamMemberEntry.getAllocations() == null ? Collections.<AllocationEntry>emptyList() : teamMemberEntry.getAllocations(),
				teamMemberEntry.isApplyingUserRates()));
		errors.addErrorCollection(validateCustomFields(user, teamMemberEntry.customFieldValues));	
		return errors;
	}

	/**
	 * A null list and an empty list both fail. The message is added with addErrorMessage, so it is
	 * not tied to a field.
	 */
	private ErrorCollection validateAllocationIsSpecified(final FolioUser user, final List<AllocationEntry> allocations) {
		final ErrorCollection errors = new SimpleErrorCollection();
		if (allocations == null || allocations.isEmpty()){
			errors.addErrorMessage(user.getI18n().getText("kt.allocation.error.required"),	ErrorCollection.Reason.VALIDATION_FAILED);
		}
		
		return errors;
	}

	/**
	 * The checks are the same as in validateExpense but kept separately, so a change to one does
	 * not carry over to the other.
	 */
	@Override
	public ErrorCollection validateRevenue(final FolioUser user, final String type, final ExpenseEntry expense) {
		final ErrorCollection errors = new SimpleErrorCollection();
		errors.addErrorCollection(validateName(user, expense.name));
		errors.addErrorCollection(validateDescription(user, expense.description));
		errors.addErrorCollection(validateAmount(user, expense.getAmount()));
		errors.addErrorCollection(validateCurrency(user, expense.currencyCode));
		errors.addErrorCollection(validateType(user, type));
		errors.addErrorCollection(validateRecurrence(user, expense));
		errors.addErrorCollection(validateCustomFields(user, expense.customFieldValues));

		return errors;
	}

	/**
	 * Checks run in stages and stop early. First the member must exist and be given, then the
	 * unassigned-with-hours rule, then duplication, and only then the field checks, so a failing
	 * stage returns only its own errors.
	 */
	@Override
	public ErrorCollection validateTeamMember(final FolioUser user, final Position memberToUpdate, final PositionEditEntry entry, final Folio folio) {
		ErrorCollection errors = new SimpleErrorCollection();
		// A missing position is reported with Reason.NOT_FOUND rather than VALIDATION_FAILED, and
		// the key string is added as is, without an i18n lookup.
		if (memberToUpdate == null){
			errors.addErrorMessage( "kt.folio.error.member.not.found",		ErrorCollection.Reason.NOT_FOUND);
			return errors;
		}
		// The collection is replaced, not merged, at each stage; each early return passes on only
		// that stage's errors.
		errors = validateMember(user, folio, entry.getMember());
		if (errors.hasAnyErrors()){
			return errors;
		}
		errors =  validateNameUpdate(user, memberToUpdate, entry);
		
		if (errors.hasAnyErrors()){
			return errors;
		}
		
		// The duplication check runs only when the member key changes, compared ignoring case. For
		// example, a position held by "abc" and an entry for "ABC" skip it, so a position is not
		// flagged as a duplicate of itself. This update path checks no wages or allocations.
		if (!memberToUpdate.getMember().equalsIgnoreCase(entry.getMember().userKey)){
			errors = validateNoDuplication(user, folio, entry);
		}
		if (errors.hasAnyErrors()){
			return errors;
		}

		errors.addErrorCollection(validateDescription(user, entry.description));
		errors.addErrorCollection(validateRole(user, entry.teamRoleId));
		errors.addErrorCollection(validateCustomFields(user, entry.customFieldValues));

		return errors;
	}

	@Override
	public ErrorCollection validateTeamMember(final FolioUser user, final PositionEditEntry entry, final Folio folio) {
		// The create path checks the member and duplication first, then the remaining fields
		// together with wages and allocations.
		ErrorCollection errors = validateMember(user, folio, entry.getMember());
		if (errors.hasAnyErrors()){
			return errors;
		}

		errors = validateNoDuplication(user, folio, entry);
		if (errors.hasAnyErrors()){
			return errors;
		}

		errors.addErrorCollection(validateDescription(user, entry.description));
		errors.addErrorCollection(validateRole(user, entry.teamRoleId));
		errors.addErrorCollection(validateCustomFields(user, entry.customFieldValues));
		errors.addErrorCollection(validateWagesAndAllocations(user, entry.getWages(), entry.getAllocations(), entry.isApplyingUserRates()));

		return errors;
	}

	@Override
	public ErrorCollection validateConsultingRevenueMember(final FolioUser user, final Folio folio, final UserEntry member) {
		final ErrorCollection errors = validateMember(user, folio, member);
		if (errors.hasAnyErrors()){
			return errors;
		}
		// At this point validateMember has found nothing, so the returned collection is empty and
		// this error is the only one it can hold.
		if (member.userKey.equalsIgnoreCase("unassigned")) {
			errors.addError("member", user.getI18n().getText("kt.folio.error.member.invalid"), ErrorCollection.Reason.VALIDATION_FAILED);
		}
		return errors;
	}

	@Override
	public ErrorCollection validateFirstPaymentDate(final FolioUser user, final Expense expense, final LocalDate date) {
		final ErrorCollection errors = new SimpleErrorCollection();

		// A missing first payment date fails on its own, and the end date check is skipped.
		if (date == null) {
			errors.addError("startDate", user.getI18n().getText("kt.folio.error.date.required"), ErrorCollection.Reason.VALIDATION_FAILED);
			return errors;
		}

		// isAfter is strict, so a first payment on the end date itself passes. A null end date
		// allows any start.
		if ((expense.getEndDate() != null) && (date.isAfter(expense.getEndDate()))) {
			errors.addError("startDate", user.getI18n().getText("kt.expense.error.startdate.after.enddate"), ErrorCollection.Reason.VALIDATION_FAILED);
		}

		return errors;
	}

	@Override
	public ErrorCollection validateLastPaymentDate(final FolioUser user, final Expense expense, final LocalDate date) {
		final ErrorCollection errors = new SimpleErrorCollection();

		// A null last date passes, which leaves the expense open-ended. A date equal to the start
		// passes because isBefore is strict.
		if ((date != null) && (date.isBefore(expense.getStartDate()))) {
			errors.addError("endDate", user.getI18n().getText("kt.expense.error.enddate.before.startdate"), ErrorCollection.Reason.VALIDATION_FAILED);
		}

		return errors;
	}

	@Override
	public ErrorCollection validateMember(final FolioUser user, final Folio folio, final UserEntry memberEntry) {
		final ErrorCollection errors = new SimpleErrorCollection();

		// Only presence is checked. A non-blank key passes without any lookup of the user.
		if (memberEntry == null || StringUtils.isBlank(memberEntry.userKey)) {
			errors.addError("member", user.getI18n().getText("kt.folio.error.member.invalid"), ErrorCollection.Reason.VALIDATION_FAILED);
			return errors;
		}

		return errors;
	}

	@Override
	public ErrorCollection validateName(final FolioUser user, final String name) {
		final ErrorCollection errors = new SimpleErrorCollection();

		// isBlank treats null, empty and whitespace-only names as missing. The limit is inclusive:
		// 255 characters pass and 256 fail, with 255 passed into the message.
		if (StringUtils.isBlank(name)) {
			errors.addError("name", user.getI18n().getText("kt.folio.error.name.required"), ErrorCollection.Reason.VALIDATION_FAILED);
		} else if (name.length() > 255) {
			errors.addError("name", user.getI18n().getText("kt.folio.error.name.too.long", 255), ErrorCollection.Reason.VALIDATION_FAILED);
		}

		return errors;
	}

	@Override
	public ErrorCollection validateDescription(final FolioUser user, final String description) {
		final ErrorCollection errors = new SimpleErrorCollection();

		// A null description is allowed. Only text longer than 500 characters fails.
		if (description != null && description.length() > 500) {
			errors.addError("description", user.getI18n().getText("kt.folio.error.description.too.long", 500),
					ErrorCollection.Reason.VALIDATION_FAILED);
		}

		return errors;
	}

	@Override
	public ErrorCollection validateType(final FolioUser user, final String type) {
		final ErrorCollection errors = new SimpleErrorCollection();

		// This follows the same rules as validateName, with the same 255-character limit.
		if (StringUtils.isBlank(type)) {
			errors.addError("type", user.getI18n().getText("kt.expense.error.type.required"), ErrorCollection.Reason.VALIDATION_FAILED);
		} else if (type.length() > 255) {
			errors.addError("type", user.getI18n().getText("kt.expense.error.type.too.long", 255), ErrorCollection.Reason.VALIDATION_FAILED);
		}

		return errors;
	}

	@Override
	public ErrorCollection validateRole(final FolioUser user, final Integer TeamRoleId) {
		final ErrorCollection errors = new SimpleErrorCollection();
		// Only null fails; any integer value passes. The error is filed under the "title" field.
		if (TeamRoleId == null) {
			errors.addError("title", user.getI18n().getText("kt.position.error.title.required"), ErrorCollection.Reason.VALIDATION_FAILED);
		}

		return errors;
	}

	@Override
	public ErrorCollection validateAmount(final FolioUser user, final BigDecimal amount) {
		final ErrorCollection errors = new SimpleErrorCollection();

		if (amount == null) {
			errors.addError("amount", user.getI18n().getText("kt.expense.error.amount.required"), ErrorCollection.Reason.VALIDATION_FAILED);
		} else if (amount.compareTo(BigDecimal.ZERO) == 0) {
			errors.addError("amount", user.getI18n().getText("kt.expense.error.amount.inrange"), ErrorCollection.Reason.VALIDATION_FAILED);
		}
		return errors;
	}

	@Override
	public ErrorCollection validateCurrency(final FolioUser user, final String currencyCode) {
		final ErrorCollection errors = new SimpleErrorCollection();
		// Blank codes get the "required" message. Any other code is checked by CurrencyUtils and
		// gets the "invalid" message if it fails.
		if (StringUtils.isBlank(currencyCode)) {
			errors.addError("currency", user.getI18n().getText("kt.folio.error.currency.required"), ErrorCollection.Reason.VALIDATION_FAILED);
		} else if (!CurrencyUtils.isValidCurrencyCode(currencyCode)) {
			errors.addError("currency", user.getI18n().getText("kt.folio.error.currency.invalid"), ErrorCollection.Reason.VALIDATION_FAILED);
		}
		return errors;
	}

	@Override
	public ErrorCollection validateRecurrence(final FolioUser owner, final ExpenseEntry expense) {
		// no recurrence - no validation
		if (expense.recurrence == null) {
			return new SimpleErrorCollection();
		}

		return recurrenceValidator.validate(owner, expense.recurrence);
	}

	@Override
	public ErrorCollection validateAllocationDates(final FolioUser owner, final AllocationEntry allocation) {
		// Both date strings are checked before returning, so a missing start and an unparseable
		// end are reported together.
		ErrorCollection errors = validateDate(owner, allocation.startDate, "startDate");
		errors.addErrorCollection(validateDate(owner, allocation.endDate, "endDate"));

		if (errors.hasAnyErrors()) {
			return errors;
		}

		// Parsing happens only after both strings are known to be non-empty and parseable.
		final LocalDate startDate  = datePickerHelper.parseToDate(allocation.startDate);
		final LocalDate endDate = datePickerHelper.parseToDate(allocation.endDate);

		// The start-after-end test and the end-before-start test express the same condition. An
		// inverted range therefore yields two errors, one under each field, and equal dates yield
		// none.
		errors = validateStartDate(owner, startDate, endDate);
		errors.addErrorCollection(validateEndDate(owner, startDate, endDate));

		return errors;
	}

	@Override
	public ErrorCollection validateCustomFields(final FolioUser user, final List<CustomFieldEntry> customFields) {
		// This is delegated in full. Expense, revenue, consulting revenue and team member checks
		// all go through this one place for custom fields.
		return customFieldValidator.validateCustomFields(user, customFields);
	}

	/*********************
	 * private methods
	 ********************/

	private ErrorCollection validateWage(final FolioUser user, final WageEntry wageEntry) {
		// The collection returned by the wage validator is appended to, and the start date string
		// is checked under the "startDate" field.
		final ErrorCollection errors = wageValidator.validateWage(user, wageEntry.getWage());
		errors.addErrorCollection(validateDate(user, wageEntry.startDate, "startDate"));
		return errors;
	}

	private ErrorCollection validateWagesAndAllocations(final FolioUser user, final List<WageEntry> wages, final List<AllocationEntry> allocations, final boolean applyUserRate) {
		// Wages are checked first. findEarliestWageDate parses every wage start date, so it runs
		// only after validateWage has confirmed that each date can be parsed.
		ErrorCollection validationResult = validateWages(user, wages, applyUserRate);

		if (!validationResult.hasAnyErrors()) {
			final Maybe<LocalDate> earliestWageDate = findEarliestWageDate(wages);
			validationResult = validateAllocations(user, earliestWageDate, allocations, applyUserRate);
		}

		return validationResult;
	}

	/**
	 * Keeps the smallest parsed start date. For start dates on the 10th, 5th and 7th of a month:
	 * the 10th is taken first, the 5th replaces it because it is earlier, and the 7th is kept out,
	 * giving the 5th. An empty list gives an undefined Maybe.
	 */
	private Maybe<LocalDate> findEarliestWageDate(final List<WageEntry> wageEntries) {
		LocalDate earliestWageDate = null;
		for (final WageEntry wageEntry : wageEntries) {

			final LocalDate wageDate = datePickerHelper.parseToDate(wageEntry.startDate);
			earliestWageDate = ((earliestWageDate != null) && (!wageDate.isBefore(earliestWageDate))) ? earliestWageDate
					: wageDate;

		}
		return Option.option(earliestWageDate);
	}

	private ErrorCollection validateWages(final FolioUser user, final List<WageEntry> wages, final boolean applyUserRate) {
		ErrorCollection errors = new SimpleErrorCollection();
		// At least one wage is required only when user rates are not applied. With user rates
		// applied, an empty list passes.
		if (!applyUserRate){
			errors = validateListNotEmpty(user, wages, "kt.wage.error.can.not.delete");
		}

		if (!errors.hasAnyErrors()) {
			// Errors from every wage are gathered rather than stopping at the first bad one.
			for (final WageEntry wage : wages) {
				errors.addErrorCollection(validateWage(user, wage));
			}
		}
		return errors;
	}

	private ErrorCollection validateAllocations(final FolioUser user, final Maybe<LocalDate> earliestWageDate, final List<AllocationEntry> allocations, final boolean applyUserRate) {
		ErrorCollection errors = new SimpleErrorCollection();
		// Each allocation is checked against the same earliest wage date and all errors are
		// gathered. An empty list gives no errors.
		for (final AllocationEntry allocation : allocations) {
			errors.addErrorCollection(validateAllocation(user, earliestWageDate, allocation, applyUserRate));
		}
		return errors;
	}

	private ErrorCollection validateAllocation(final FolioUser user, final Maybe<LocalDate> earliestWageDate, final AllocationEntry allocation, final boolean applyUserRate) {
		return allocationValidator.validateAllocation(user, earliestWageDate, allocation, applyUserRate);
	}

	private ErrorCollection validateListNotEmpty(final FolioUser user, final List<?> list, final String message) {
		final ErrorCollection errors = new SimpleErrorCollection();
		// A null list counts as empty, and the message is not tied to a field.
		if ((list == null) || list.isEmpty()) {
			errors.addErrorMessage(user.getI18n().getText(message), ErrorCollection.Reason.VALIDATION_FAILED);
		}
		return errors;
	}

	private ErrorCollection validateNoDuplication(final FolioUser user, final Folio folio, final PositionEditEntry entry){
		final ErrorCollection errors = new SimpleErrorCollection();
		// The "unassigned" key, compared ignoring case, never counts as a duplicate, so this check
		// does not block more than one unassigned entry.
		final boolean unassigned = entry.getMember().userKey.equalsIgnoreCase("unassigned");
		if (!unassigned){
			final Position matchingUser = positionDao.getMember(folio, entry.getMember().userKey, true);
			if (matchingUser != null){
				// Today is clamped into the folio's date range before asking whether the existing
				// position is active.
				final LocalDate evaluationDate = adjustedEvaluationDate(folio, TimeUtils.today());
				final Maybe<Allocation> currentAllocation = matchingUser.getAllocationFor(evaluationDate, folio);
				// The existing position is counted as inactive when it has no allocation on that
				// date, its allocation percentage is zero or less, or it has no wage on that date.
				// Both outcomes fail; only the message differs.
				final boolean isInactive = !currentAllocation.isDefined() || (currentAllocation.get().getPercentage().compareTo(BigDecimal.ZERO) <= 0) || (matchingUser.getWageFor(evaluationDate) == null);

				errors.addError("member", user.getI18n().getText(
						isInactive ? "kt.position.error.member.inactive.elready.exist" : "kt.position.error.member.elready.exist",
								entry.getMember().userKey), 
								ErrorCollection.Reason.VALIDATION_FAILED);
				return errors;
			}
		}
		
		return errors;
	}

	private LocalDate adjustedEvaluationDate(final Folio folio, final LocalDate evaluationDate) {
		// A date before the folio start becomes the start date. Otherwise the earlier of the last
		// active date and the given date is used, so a date past the last active date falls back
		// to it.
		if (evaluationDate.compareTo(folio.getStartDate()) < 0) {
			return folio.getStartDate();
		}
		return DateUtils.earliest(folio.getLastActiveDate(), evaluationDate);
	}	

	private ErrorCollection validateNameUpdate(final FolioUser user, final Position memberToUpdate, final PositionEditEntry entry) {
		final ErrorCollection errors = new SimpleErrorCollection();
		// This flags a switch from a real member to "unassigned". The current member is compared
		// ignoring case, but the entry's key must equal "unassigned" exactly.
		final boolean changeToMember = !memberToUpdate.getMember().equalsIgnoreCase("unassigned") && entry.getMember().userKey.equals("unassigned");
		if (changeToMember) {
			memberToUpdate.getWorkedHours();
			// The switch is refused while the position has any recorded worked hours.
			if (! memberToUpdate.getWorkedHours().isEmpty()){
				errors.addError("member", user.getI18n().getText("kt.position.error.member.has.worked.hours", entry.getMember().userKey), ErrorCollection.Reason.VALIDATION_FAILED);
				return errors;
			}
		}
		return errors;
	}


	private ErrorCollection validateStartDate(final FolioUser user, final LocalDate startDate, final LocalDate endDate) {
		final ErrorCollection errors = new SimpleErrorCollection();

		// Both dates are already parsed and non-null here. A start equal to the end passes.
		if (startDate.isAfter(endDate)) {
			errors.addError("startDate", user.getI18n().getText("kt.expense.error.startdate.after.enddate"), ErrorCollection.Reason.VALIDATION_FAILED);
		}

		return errors;
	}

	private ErrorCollection validateEndDate(final FolioUser user, final LocalDate startDate, final LocalDate endDate) {
		final ErrorCollection errors = new SimpleErrorCollection();

		// A strict comparison, so equal dates give no error.
		if (endDate.isBefore(startDate)) {
			errors.addError("endDate", user.getI18n().getText("kt.expense.error.enddate.before.startdate"), ErrorCollection.Reason.VALIDATION_FAILED);
		}

		return errors;
	}

	private ErrorCollection validateDate(final FolioUser user, final String date, final String context) {
		final ErrorCollection errors = new SimpleErrorCollection();

		// isEmpty is used rather than isBlank, so a whitespace-only string goes on to the parse
		// check instead of the "required" message.
		if (StringUtils.isEmpty(date)) {
			// The key is built from the field name: "startDate" gives
			// "kt.folio.error.startdate.required".
			errors.addError(context, user.getI18n().getText("kt.folio.error." + context.toLowerCase() + ".required"),
					ErrorCollection.Reason.VALIDATION_FAILED);
		} else if (!datePickerHelper.canBeParsed(date)) {
			// The invalid-date message is given today's date, formatted by the same helper that
			// parses the input.
			errors.addError(context, user.getI18n().getText("kt.folio.error.invalid.date",
					datePickerHelper.parseDateToString(TimeUtils.today())), ErrorCollection.Reason.VALIDATION_FAILED);
		}

		return errors;
	}


}
