/*
 * Stores time entries grouped by day within a period, and derives effort totals, filtered views
 * and overtime splits from them. Entries are added through logHours, which rejects days outside
 * the period, and are kept in a date-sorted map whose per-day lists keep insertion order. Totals
 * sum each entry's hours and overtime. apply marks overtime per day or per week by pushing the
 * excess over the rule's regular hours back onto the latest entries. forPeriod, perDay and the
 * label, account, issue and expense-category views build new instances and re-log entries into
 * them, while filterEffortByLabel, applyRatio and clearOvertime change this instance in place.
 */
package com.pridedor.folio.model.member;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.model.expense.OTFrequency;
import com.pridedor.folio.model.expense.OTRule;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.time.WorkingSchedule;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.joda.time.LocalDate;

public class LoggedHours extends WorkedHours {

	private static final long serialVersionUID = -788343094739075170L;
	public static final int CAPITALIZED_ID = 2;

	/**
	 * Maps each day to that day's entries. The TreeMap keeps days ascending, and each list keeps
	 * the order entries were logged in, which decides that the last logged entry receives overtime
	 * first.
	 */
	private SortedMap<LocalDate, List<LoggedTime>> loggedHoursPerDay = Maps.newTreeMap();

	public LoggedHours() {
	}

	public LoggedHours(Period period) {
		setStartDate(period.start());
		setEndDate(period.end());
	}

	public void logHours(LocalDate day, BigDecimal hours, BigDecimal overtime, Long issueId, Account account,
			Set<String> labels) {
		// Days must lie inside the current period, so callers set the start and end dates before
		// logging, as forPeriod and perDay do.
		if (!getPeriod().contains(day)) {
			throw new IllegalArgumentException("Logged hours date (" + day + ") must be included in " + getPeriod());
		}
		if (!loggedHoursPerDay.containsKey(day)) {
			loggedHoursPerDay.put(day, new ArrayList<LoggedTime>());
		}
		// A new LoggedTime is built on every call, so logging an existing entry duplicates it
		// rather than sharing the object.
		loggedHoursPerDay.get(day).add(new LoggedTime(hours, overtime, issueId, labels, account));
	}

	public void logHours(LocalDate day, BigDecimal hours, Long issueId, Account account, Set<String> labels) {
		// Leaves overtime undefined (null), unlike LoggedTime's hours-only constructors, which
		// default it to zero.
		logHours(day, hours, null, issueId, account, labels);
	}

	public void logHours(LocalDate day, LoggedTime loggedTime) {
		// getLabels already returns a copy of the label set, while the Account reference is shared
		// with the source entry.
		logHours(day, loggedTime.getHours(), loggedTime.getOvertime(), loggedTime.getIssueId(), loggedTime.getAccount(),
				loggedTime.getLabels());
	}

	public void logHours(LocalDate day, Collection<LoggedTime> loggedTimes) {
		// An empty collection adds nothing, not even an empty list for the day, so filtered views
		// get keys only for days with matching entries.
		for (LoggedTime loggedTime : loggedTimes) {
			logHours(day, loggedTime);
		}
	}

	public BigDecimal getEffortOn(LocalDate day) {
		// Zero for days without entries; otherwise the sum of entry hours, which already include
		// any overtime share.
		return loggedHoursPerDay.containsKey(day) ? sumOfLoggedTimesOn(day) : BigDecimal.ZERO;
	}

	public BigDecimal getOvertimeEffortOn(LocalDate day) {
		return loggedHoursPerDay.containsKey(day) ? sumOfOvertimeOn(day) : BigDecimal.ZERO;
	}

	/**
	 * The total effort. Namely, it includes the overtime effort (if any).
	 */
	@Override
	public BigDecimal getTotalEffort() {
		// Overtime is stored as a share of each entry's hours (distributeOvertime caps it at
		// them), so summing hours counts it already; e.g. entries of 6h and 4h, with 2h of
		// overtime, give 10.
		BigDecimal totalEffort = BigDecimal.ZERO;
		for (LocalDate day : loggedHoursPerDay.keySet()) {
			totalEffort = totalEffort.add(getEffortOn(day));
		}
		return totalEffort;
	}

	/**
	 * The regular effort. Namely, it does not include the overtime effort. If the
	 * overtime is not defined for any logged time, returns the total effort.
	 */
	@Override
	public BigDecimal getEffort() {
		BigDecimal otEffort = getOtEffort();
		// Example: 10h total with 2h of overtime gives 8h of regular effort.
		return otEffort == null ? getTotalEffort() : getTotalEffort().subtract(otEffort);
	}

	/**
	 * The overtime effort. Logged times without defined overtime count as zero.
	 */
	@Override
	public BigDecimal getOtEffort() {
		BigDecimal otEffort = BigDecimal.ZERO;
		for (LocalDate day : loggedHoursPerDay.keySet()) {
			otEffort = otEffort.add(getOvertimeEffortOn(day));
		}
		return otEffort;
	}

	@Override
	public boolean hasUndefinedOvertimeEffort() {

		// Returns false as soon as any single entry has overtime defined, so true means that no
		// entry does, which includes the case where nothing is logged.
		for (List<LoggedTime> loggedTimes : loggedHoursPerDay.values()) {
			for (LoggedTime loggedTime : loggedTimes) {
				if (loggedTime.hasOvertimeDefined()) {
					return false;
				}
			}
		}

		return true;
	}

	@Override
	protected WorkedHours newInstance() {
		return new LoggedHours();
	}

	@Override
	public WorkedHours copy() {
		LoggedHours copy = (LoggedHours) super.copy();
		// A new map is set so that re-logging fills only the copy; each entry is then duplicated
		// by logHours, which needs the copy's period to cover every logged day.
		copy.loggedHoursPerDay = Maps.newTreeMap();
		loggedHoursPerDay.forEach(copy::logHours);
		return copy;
	}

	@Override
	public Maybe<WorkedHours> forPeriod(Period period, Position position, Folio folio) {

		// When the requested period covers this whole period, the result is a full copy that keeps
		// this instance's dates, not the requested ones.
		if (period.contains(getPeriod())) {
			return Option.some(copy());
		}

		Period intersectionPeriod = getPeriod().intersect(period);
		// A period that does not overlap this one at all gives an invalid intersection and yields
		// none.
		if (!intersectionPeriod.isValid()) {
			return Option.none(WorkedHours.class);
		}

		LoggedHours workedHoursInPeriod = new LoggedHours();
		workedHoursInPeriod.setStartDate(intersectionPeriod.start());
		workedHoursInPeriod.setEndDate(intersectionPeriod.end());
		for (LocalDate day : intersectionPeriod.days()) {
			if (loggedHoursPerDay.containsKey(day)) {
				for (LoggedTime loggedTime : loggedHoursPerDay.get(day)) {
					workedHoursInPeriod.logHours(day, loggedTime);
				}
			}
		}
		return Option.some((WorkedHours) workedHoursInPeriod);
	}

	@Override
	public List<WorkedHours> perDay(WorkingSchedule workingSchedule) {
		List<WorkedHours> workedHoursPerDay = Lists.newArrayList();
		// Returns one instance per calendar day of the period, in date order; days without entries
		// still appear, with zero effort.
		for (LocalDate day : getPeriod().days()) {
			LoggedHours dayWorkedHours = new LoggedHours();
			dayWorkedHours.setStartDate(day);
			dayWorkedHours.setEndDate(day);
			if (loggedHoursPerDay.containsKey(day)) {
				for (LoggedTime loggedTime : loggedHoursPerDay.get(day)) {
					dayWorkedHours.logHours(day, loggedTime);
				}
			}
			workedHoursPerDay.add(dayWorkedHours);
		}
		return workedHoursPerDay;
	}

	@Override
	public void apply(OTRule otRule, Position position, Folio folio) {

		// A missing rule or position leaves every existing overtime value untouched.
		if (otRule == null) {
			return;
		}

		if (position == null) {
			return;
		}

		if (otRule.getFrequency() == OTFrequency.WEEKLY) {
			applyWeeklyOvertimeRule(otRule, position, folio);
		} else {
			// Daily rule: each day's excess over the regular hours becomes overtime on that day
			// alone. Example: regular 8 with entries of 6h then 4h gives 2h, all of it placed on
			// the 4h entry. Days at or below the limit pass zero, which resets their last entry's
			// overtime to zero.
			for (LocalDate day : getPeriod().days()) {
				BigDecimal dayEffort = getEffortOn(day);
				BigDecimal dayOvertime = MathUtils.max(BigDecimal.ZERO, dayEffort.subtract(otRule.getRegularHours()));
				distributeOvertimeOnDate(day, dayOvertime);
			}
		}
	}

	@Override
	protected void applyWeeklyOvertimeRule(OTRule otRule, Position position, Folio folio) {
		// Weeks follow the folio's isUsingIso8061 setting, and forPeriod clips any week that
		// reaches past this period, so each total counts only logged days inside it.
		List<Period> weeklyPeriods = getPeriod().getWeeklyPeriods(folio.isUsingIso8061());
		for (Period week : weeklyPeriods) {
			Maybe<WorkedHours> workedHoursInWeek = forPeriod(week, position, folio);
			if (!workedHoursInWeek.isDefined()) {
				continue;
			}
			BigDecimal maxRegularEffortPerWeek = otRule.getRegularHours();
			// Example: regular 40 with a week total of 45 gives 5h, pushed back from the week's
			// last day.
			BigDecimal overtimeHoursInWeek = MathUtils.max(BigDecimal.ZERO,
					workedHoursInWeek.get().getTotalEffort().subtract(maxRegularEffortPerWeek));
			distributeOvertimeOnWeek(week, overtimeHoursInWeek);
		}
	}

	/**
	 * Pushes weekOvertime from right to left
	 */
	private void distributeOvertimeOnWeek(Period week, BigDecimal weekOvertime) {
		BigDecimal overtimeToDistribute = weekOvertime;
		// Walks the days from last to first, carrying the remainder: 5h over a last day with 3h
		// logged and a previous day with 8h sets 3h, then 2h. Once the remainder reaches zero,
		// each earlier day that has entries gets zero on its last entry.
		for (LocalDate day : week.daysReverse()) {
			overtimeToDistribute = distributeOvertimeOnDate(day, overtimeToDistribute);
		}
	}

	/**
	 * Distribute dayOvertime from bottom to top at logged time level. Returns
	 * remaining overtime to distribute.
	 */
	private BigDecimal distributeOvertimeOnDate(LocalDate day, BigDecimal dayOvertime) {
		BigDecimal overtimeToDistribute = dayOvertime;
		if (loggedHoursPerDay.containsKey(day)) {
			// Goes from the last logged entry to the first; each takes as much as its hours allow
			// and hands back the rest. The loop stops once the remainder reaches zero, so earlier
			// entries keep their previous overtime.
			for (int i = loggedHoursPerDay.get(day).size() - 1; i >= 0; i--) {
				LoggedTime loggedTime = loggedHoursPerDay.get(day).get(i);
				overtimeToDistribute = loggedTime.distributeOvertime(overtimeToDistribute);
				if (overtimeToDistribute.compareTo(BigDecimal.ZERO) <= 0) {
					return overtimeToDistribute;
				}
			}
			// Whatever is left after every entry, or the full amount on a day without entries,
			// goes back to the caller to carry to the previous day.
			return overtimeToDistribute;
		}
		return overtimeToDistribute;
	}

	@Override
	public WorkedHours merge(WorkedHours workedHours) {
		// Only a LoggedHours that has effort is merged; any other argument leaves this instance
		// unchanged, and it is still returned.
		if (workedHours != null && workedHours.hasEffort() && workedHours instanceof LoggedHours) {
			// The period is widened to span both before re-logging, because logHours rejects days
			// outside it; the merged entries are appended after the existing ones for each day.
			setStartDate(workedHours.getStartDate().isBefore(getStartDate()) ? workedHours.getStartDate()
					: getStartDate());
			setEndDate(workedHours.getEndDate().isAfter(getEndDate()) ? workedHours.getEndDate() : getEndDate());
			setPlannedEffort(getPlannedEffort().add(workedHours.getPlannedEffort()));
			LoggedHours loggedHours = (LoggedHours) workedHours;
			loggedHours.loggedHoursPerDay.forEach(this::logHours);
		}
		return this;
	}

	@Override
	public WorkedHours getWorkedHoursByLabels(String... labels) {
		return getWorkedHoursWithLoggedTimeMatchingPredicate(loggedTimeHasLabelIn(labels));
	}

	@Override
	public WorkedHours getWorkedHoursWithoutLabels(String... labels) {
		return getWorkedHoursWithLoggedTimeMatchingPredicate(Predicates.not(loggedTimeHasLabelIn(labels)));
	}

	public WorkedHours getWorkedHoursOfCapitalizedAccountType() {
		return getWorkedHoursWithLoggedTimeMatchingPredicate(loggedTimeHasCapexAccount());
	}

	public WorkedHours getWorkedHoursOfNotCapitalizedAccountType() {
		return getWorkedHoursWithLoggedTimeMatchingPredicate(loggedTimeNotHasCapexAccount());
	}

	private WorkedHours getWorkedHoursWithLoggedTimeMatchingPredicate(Predicate<LoggedTime> predicate) {

		LoggedHours workedHoursMatchingPredicate = (LoggedHours) super.copy();

		for (Map.Entry<LocalDate, List<LoggedTime>> loggedTimes : loggedHoursPerDay.entrySet()) {
			// Each day's entries are filtered and logged into the base-class copy; a day with no
			// match adds no key, because logging an empty list does nothing.
			workedHoursMatchingPredicate.logHours(loggedTimes.getKey(),
					Lists.newArrayList(Iterables.filter(loggedTimes.getValue(), predicate)));
		}

		return workedHoursMatchingPredicate;
	}

	private Predicate<LoggedTime> loggedTimeHasLabelIn(String... labels) {
		// Matches entries that carry at least one of the labels; with no labels given nothing
		// matches, so getWorkedHoursWithoutLabels then keeps every entry.
		final List<String> targetLabels = Lists.newArrayList(labels);
		return new Predicate<LoggedTime>() {
			@Override
			public boolean apply(LoggedTime loggedTime) {
				return loggedTime.hasLabelIn(targetLabels);
			}
		};
	}

	private Predicate<LoggedTime> loggedTimeNotHasCapexAccount() {
		return Predicates.not(loggedTimeHasCapexAccount());
	}

	private Predicate<LoggedTime> loggedTimeHasCapexAccount() {
		return new Predicate<LoggedTime>() {
			@Override
			public boolean apply(LoggedTime input) {
				// Entries without an account, category or category type count as not capitalized
				// and fall on the opex side.
				return input.hasAccountWithCapitalizedCategory();
			}
		};
	}

	private BigDecimal sumOfLoggedTimesOn(LocalDate day) {
		BigDecimal loggedHoursForDay = BigDecimal.ZERO;
		for (LoggedTime loggedTime : loggedHoursPerDay.get(day)) {
			loggedHoursForDay = loggedHoursForDay.add(loggedTime.getHours());
		}
		return loggedHoursForDay;
	}

	private BigDecimal sumOfOvertimeOn(LocalDate day) {
		BigDecimal overtimeForDay = BigDecimal.ZERO;
		for (LoggedTime loggedTime : loggedHoursPerDay.get(day)) {
			if (loggedTime.hasOvertimeDefined()) {
				overtimeForDay = overtimeForDay.add(loggedTime.getOvertime());
			}
		}
		return overtimeForDay;
	}

	@Override
	public void filterEffortByLabel(OTRule otRule, Position position, Folio folio, final String label) {
		for (Map.Entry<LocalDate, List<LoggedTime>> loggedTimes : loggedHoursPerDay.entrySet()) {
			// Entries that lack the label are collected first and removed afterwards, because
			// removing them during iteration would throw ConcurrentModificationException. Days
			// left empty keep their key with an empty list. Overtime is then recomputed on what
			// remains.
			List<LoggedTime> toRemove = Lists.newArrayList();
			for (LoggedTime loggedTime : loggedTimes.getValue()) {
				if (!loggedTime.hasLabel(label)) {
					toRemove.add(loggedTime);
				}
			}
			for (LoggedTime loggedTimeToRemove : toRemove) {
				loggedTimes.getValue().remove(loggedTimeToRemove);
			}

		}
		apply(otRule, position, folio);
	}

	@Override
	public WorkedHours filterEffortByAccount(final String accountKey) {
		final LoggedHours filteredHours = (LoggedHours) super.copy();
		// The map is replaced before filtering, so the result holds only entries whose account key
		// matches; entries without an account never match.
		filteredHours.loggedHoursPerDay = Maps.newTreeMap();
		for (final LocalDate date : loggedHoursPerDay.keySet()) {
			filteredHours.logHours(date,
					Lists.newArrayList(Iterables.filter(loggedHoursPerDay.get(date), new Predicate<LoggedTime>() {
						@Override
						public boolean apply(final LoggedTime loggedTime) {
							return loggedTime.hasAccountWithKey(accountKey);
						}

					})));
		}
		return filteredHours;
	}

	@Override
	public WorkedHours filterEffortByIssue(final Long issueId) {
		final LoggedHours filteredHours = (LoggedHours) super.copy();
		filteredHours.loggedHoursPerDay = Maps.newTreeMap();
		for (final LocalDate date : loggedHoursPerDay.keySet()) {
			filteredHours.logHours(date,
					Lists.newArrayList(Iterables.filter(loggedHoursPerDay.get(date), new Predicate<LoggedTime>() {
						@Override
						public boolean apply(final LoggedTime loggedTime) {
							// The comparison is null-safe: a null issueId selects the entries that
							// have no issue.
							return loggedTime.hasIssue(issueId);
						}
					})));
		}
		return filteredHours;
	}

	@Override
	public void applyRatio(BigDecimal ratio, WorkingSchedule workingSchedule) {
		for (List<LoggedTime> loggedTimes : loggedHoursPerDay.values()) {
			for (LoggedTime loggedTime : loggedTimes) {
				// The ratio is a percentage applied to each entry in place; LoggedTime.applyRatio
				// caps overtime but does not scale it.
				loggedTime.applyRatio(ratio);
			}
		}
	}

	@Override
	protected void clearOvertime() {
		for (List<LoggedTime> loggedTimes : loggedHoursPerDay.values()) {
			for (LoggedTime loggedTime : loggedTimes) {
				// Afterwards getOtEffort returns zero and hasUndefinedOvertimeEffort returns true
				// until a rule is applied again.
				loggedTime.clearOvertime();
			}
		}
	}

	@Override
	public Map<ExpenseCategory, WorkedHours> breakDownByExpenseCategory(boolean synchedWithAccounts,
			String[] capitalizedIssuesLabels) {
		// Capex and opex use complementary predicates, so each entry lands in exactly one of them:
		// by account category when synchronized with accounts, otherwise by whether it carries any
		// of the capitalized labels.
		WorkedHours capexHours = synchedWithAccounts ? getWorkedHoursOfCapitalizedAccountType()
				: getWorkedHoursByLabels(capitalizedIssuesLabels);

		WorkedHours opexHours = synchedWithAccounts ? getWorkedHoursOfNotCapitalizedAccountType()
				: getWorkedHoursWithoutLabels(capitalizedIssuesLabels);

		Map<ExpenseCategory, WorkedHours> workedHoursByCategory = Maps.newHashMap();
		workedHoursByCategory.put(ExpenseCategory.OPEX, opexHours);
		workedHoursByCategory.put(ExpenseCategory.CAPEX, capexHours);

		return workedHoursByCategory;
	}

	@Override
	public SortedMap<LocalDate, List<LoggedTime>> getLoggedHoursPerDay() {
		// A read-only view of the live map, not a copy; the per-day lists inside it are not
		// wrapped and can still be modified.
		return Collections.unmodifiableSortedMap(loggedHoursPerDay);
	}

	/**
	 * Returns an instance of {@link WorkedHours} with empty {@link LoggedTime}
	 */
	@Override
	public WorkedHours nonLoggedEffort() {
		// The result is a plain WorkedHours, not a LoggedHours, so it carries no entry map at all.
		final WorkedHours loggedHoursWithoutEffort = new WorkedHours();
		loggedHoursWithoutEffort.setStartDate(getStartDate());
		loggedHoursWithoutEffort.setEndDate(getEndDate());
		loggedHoursWithoutEffort.setReporter(getReporter());
		loggedHoursWithoutEffort.setPlannedEffort(getPlannedEffort());
		return loggedHoursWithoutEffort;
	}
}
