/*
 * Models one record of worked hours: a date range with regular, overtime and planned effort,
 * optionally backed by a cached per-date breakdown in workingHoursPerDate. The decimal setters
 * drop that breakdown. The setEffort(WorkingHoursPerDate) overload does the reverse: it takes all
 * three totals from a breakdown. Slicing by period, splitting per day, applying ratios and
 * applying overtime rules all go through getWorkingHoursPerDay. That method builds the breakdown
 * from a working schedule on first use, and each operation writes the new totals back. merge folds
 * another record into this one by adding efforts and widening the dates.
 */
package com.pridedor.folio.model.member;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.AbstractModel;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.Label;
import com.pridedor.folio.model.Nwd;
import com.pridedor.folio.model.audit.Audited;
import com.pridedor.folio.model.audit.ReplicableModel;
import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.model.expense.OTFrequency;
import com.pridedor.folio.model.expense.OTRule;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.time.WorkingHoursPerDate;
import com.pridedor.folio.model.time.WorkingSchedule;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.LocalDate;

@Label("kt.folio.workedhours")
public class WorkedHours extends ReplicableModel<WorkedHours> implements Comparable<WorkedHours> {

	private static final long serialVersionUID = -6491284343915088394L;

	@Audited
	@Label("kt.folio.startdate")
	private LocalDate startDate;
	
	@Audited
	@Label("kt.folio.enddate")
	private LocalDate endDate;
	
	@Audited
	@Label("kt.folio.regular.hours")
	private BigDecimal effort;
	
	@Audited
	@Label("kt.folio.ot")
	private BigDecimal otEffort;
	
	private String reporter;
	
	private BigDecimal plannedEffort;
	
	/**
	 * Cached per-date split of the effort; null means the scalar totals are the only source and
	 * getWorkingHoursPerDay will rebuild it from a schedule.
	 */
	private WorkingHoursPerDate workingHoursPerDate;
	
	/**
	 * Column names that match the WorkedHoursAO constants and the keys written by createFieldsMap,
	 * appended to the base model's fields.
	 */
	public static String[] fields() {
		return ArrayUtils.addAll(AbstractModel.fields(), "START_DATE", "END_DATE", "EFFORT", "OT_EFFORT", "POSITION_ID", "REPORTER");
	}

	public WorkedHours(Long id) {
		super(id);
	}

	public WorkedHours() {
		super(null);
	}

	public LocalDate getStartDate() {
		return startDate;
	}

	public void setStartDate(LocalDate startDate) {
		this.startDate = startDate;
	}

	public LocalDate getEndDate() {
		return endDate;
	}

	public void setEndDate(LocalDate endDate) {
		this.endDate = endDate;
	}

	/**
	 * A null effort reads as 0.00, so getTotalEffort, merge and hasEffort can do arithmetic
	 * without null checks.
	 */
	public BigDecimal getEffort() {
		return effort == null ? BigDecimal.ZERO.setScale(2, BigDecimal.ROUND_HALF_UP) : effort;
	}

	public void setEffort(BigDecimal effort) {
		// The breakdown is cleared so it cannot disagree with the new total; for example 7.456 is
		// stored as 7.46 (half up) and the next getWorkingHoursPerDay spreads 7.46 afresh.
		this.workingHoursPerDate = null;
		this.effort = effort != null ? effort.setScale(2, BigDecimal.ROUND_HALF_UP) : null;
	}
	
	/**
	 * Adopts the breakdown as the source of truth and resets planned effort to its regular total;
	 * a null argument throws NullPointerException.
	 */
	public void setEffort(WorkingHoursPerDate workingHoursPerDate) {
		this.workingHoursPerDate = workingHoursPerDate;
		this.effort = workingHoursPerDate.getTotalRegularHours();
		this.otEffort = workingHoursPerDate.getTotalOvertimeHours();
		this.plannedEffort = workingHoursPerDate.getTotalRegularHours();
	}

	public BigDecimal getOtEffort() {
		return otEffort == null ? BigDecimal.ZERO.setScale(2, BigDecimal.ROUND_HALF_UP) : otEffort;
	}

	public void setOtEffort(BigDecimal otEffort) {
		this.workingHoursPerDate = null;
		this.otEffort = otEffort != null ? otEffort.setScale(2, BigDecimal.ROUND_HALF_UP) : null;
	}
	
	public BigDecimal getTotalEffort() {
		return getEffort().add(getOtEffort());
	}

	public BigDecimal getPlannedEffort() {
		return plannedEffort == null ? BigDecimal.ZERO.setScale(2, BigDecimal.ROUND_HALF_UP) : plannedEffort;
	}

	public void setPlannedEffort(BigDecimal effort) {
		this.plannedEffort = effort == null ? null : effort.setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	public String getReporter() {
		return reporter;
	}

	public void setReporter(String reporter) {
		this.reporter = reporter;
	}

	/**
	 * A record with no id counts as generated rather than persisted.
	 */
	public boolean wasGenerated() {
		return id == null;
	}

	public Period getPeriod(List<Nwd> nwds) {
		return new Period(startDate, endDate, nwds);
	}
	
	public Period getPeriod() {
		return new Period(startDate, endDate);
	}
	
	/**
	 * The labels are not consulted; the result is always a zero-effort copy.
	 */
	public WorkedHours getWorkedHoursByLabels(String... labels) {
		return copyWithoutEffort();
	}
	
	/**
	 * Setting zero effort through the setters also drops the breakdown that copy() carried over.
	 */
	public WorkedHours copyWithoutEffort() {
		WorkedHours emptyWorkedHours = copy();
		emptyWorkedHours.setEffort(BigDecimal.ZERO);
		emptyWorkedHours.setOtEffort(BigDecimal.ZERO);
		return emptyWorkedHours;
	}
	
	/**
	 * Returns this instance itself, so changes to the result change this record.
	 */
	public WorkedHours getWorkedHoursWithoutLabels(String... labels) {
		return this;
	}
	
	/**
	 * Mutates and returns this; an argument with no effort (zero hours or an invalid period)
	 * leaves effort and dates untouched.
	 */
	public WorkedHours merge(WorkedHours workedHours) {
		if (workedHours == null) {
			return this;
		}
		
		if (workedHours.hasEffort()) {
			// When both sides have breakdowns they are merged per date and all three totals are
			// recomputed from the result.
			if (this.workingHoursPerDate != null && workedHours.workingHoursPerDate != null) {
				this.workingHoursPerDate.merge(workedHours.workingHoursPerDate);
				setEffort(this.workingHoursPerDate);
			} else {
				// Without two breakdowns the totals are added, e.g. 7.50 + 2.25 = 9.75, and the
				// setters drop any breakdown.
				setEffort(getEffort().add(workedHours.getEffort()));
				// Overtime and planned effort are added only here, since setEffort(WorkingHoursPerDate)
				// already takes both from the merged breakdown.
				setPlannedEffort(getPlannedEffort().add(workedHours.getPlannedEffort()));
				setOtEffort(getOtEffort().add(workedHours.getOtEffort()));
			}
			
			// The range widens to cover both records, e.g. 3–7 Mar merged with 1–5 Mar gives 1–7
			// Mar.
			startDate = workedHours.getStartDate().isBefore(startDate)? workedHours.getStartDate() : startDate;
			endDate = workedHours.getEndDate().isAfter(endDate)? workedHours.getEndDate() : endDate;
		}
		
		return this;
	}
	
	/**
	 * Requires non-zero regular or overtime effort and a period that Period reports as valid.
	 */
	public boolean hasEffort() {
		return (getEffort().compareTo(BigDecimal.ZERO) != 0 || getOtEffort().compareTo(BigDecimal.ZERO) != 0)
				&& new Period(startDate, endDate).isValid();
	}
	
	/**
	 * Reads the raw field, because getOtEffort hides null behind 0.00.
	 */
	public boolean hasUndefinedOvertimeEffort() {
		return otEffort == null;
	}
	
	/**
	 * Builds the persistence map keyed like fields(), converting dates to java.util.Date and
	 * decimals to double; a null date or effort throws NullPointerException.
	 */
	public static Map<String, Object> createFieldsMap(LocalDate startDate, LocalDate endDate, BigDecimal effort, BigDecimal otEffort, String reporter, Long positionId) {
		Map<String, Object> fieldsMap = new HashMap<String, Object>();
		
		fieldsMap.put("START_DATE", startDate.toDate());
		fieldsMap.put("END_DATE", endDate.toDate());
		fieldsMap.put("EFFORT", effort.doubleValue());
		fieldsMap.put("OT_EFFORT", otEffort.doubleValue());
		fieldsMap.put("REPORTER", reporter);
		fieldsMap.put("POSITION_ID", positionId);
		
		return fieldsMap;
	}
	
	public Map<String, Object> copyToPosition(Long positionId) {
		// Goes through the getters, so a null effort is written as 0.0.
		return createFieldsMap(getStartDate(), getEndDate(), getEffort(), getOtEffort(), getReporter(), positionId);
	}
	
	/**
	 * Orders by start date; a null start sorts after any non-null start, and two null starts
	 * compare equal.
	 */
	@Override
	public int compareTo(WorkedHours workedHoursOther) {
		// A null argument sorts before this record.
		if (workedHoursOther == null)
			return 1;
		
		if (this.getStartDate() == null && workedHoursOther.getStartDate() == null) {
			return 0;
		} else if (this.getStartDate() == null){
			return 1;
		} else if (workedHoursOther.getStartDate() == null) {
			return -1;
		}
		
		return this.getStartDate().compareTo(workedHoursOther.getStartDate());
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WorkedHours other = (WorkedHours) obj;
		// Records sharing a non-null id are equal; otherwise only the start date is compared.
		if (id != null && id.equals(other.id)) {
			return true;
		}
		if (startDate == null) {
			if (other.startDate != null)
				return false;
		} else if (startDate.compareTo(other.startDate) != 0)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the start date feeds the hash.
		result = prime * result + ((startDate == null) ? 0 : startDate.hashCode());
		return result;
	}

	@Override
	public WorkedHours copy() {
		WorkedHours workedHours = newInstance();
		
		// The setters here clear workingHoursPerDate, so the breakdown must be copied after them,
		// as done below; reversing the order would lose it.
		workedHours.setEffort(this.effort);
		workedHours.setOtEffort(this.otEffort);
		workedHours.setStartDate(this.startDate);
		workedHours.setEndDate(this.endDate);
		workedHours.setReporter(this.reporter);
		workedHours.workingHoursPerDate = this.workingHoursPerDate != null? this.workingHoursPerDate.copy() : null;
		if (plannedEffort != null) {
			workedHours.setPlannedEffort(this.plannedEffort);
		}
			
		return workedHours;
	}

	/**
	 * copy() uses this to create the new instance with the same id, so a subclass can override it
	 * to make copies of its own type.
	 */
	protected WorkedHours newInstance() {
		return new WorkedHours(this.getId());
	}
	
	public boolean intersectsWith(WorkedHours workedHours) {
		// Two records overlap when the intersection of their periods is valid.
		return getPeriod().intersect(workedHours.getPeriod()).isValid();
	}
	
	public boolean intersectsWith(WorkedHours... workedHours) {
		return intersectsWith(Lists.newArrayList(workedHours));
	}
	
	/**
	 * An empty list gives false.
	 */
	public boolean intersectsWith(List<WorkedHours> workedHours) {
		for (WorkedHours someWorkedHours : workedHours) {
			if (intersectsWith(someWorkedHours)) {
				return true;
			}
		}
		
		return false;
	}
	
	public static List<Period> periodsOf(List<WorkedHours> workedHours) {
		List<Period> workedHoursPeriods = Lists.newArrayList();

		for (WorkedHours someWorkedHours : workedHours) {
			workedHoursPeriods.add(someWorkedHours.getPeriod());
		}
		
		return workedHoursPeriods;
	}
	
	/**
	 * Clips this record to the given period: a period that fully contains it yields a plain copy,
	 * no overlap yields none, and a partial overlap yields a new record. For example, 1–10 Mar
	 * against 6–15 Mar gives 6–10 Mar, with effort taken from the per-date breakdown for those
	 * days.
	 */
	public Maybe<WorkedHours> forPeriod(Period period, Position position, Folio folio) {
		if (period.contains(getPeriod())) {
			return Option.some(copy());
		}
		
		Period intersectionPeriod = getPeriod().intersect(period);
		if (!intersectionPeriod.isValid()) {
			return Option.none(WorkedHours.class);
		}
		
		WorkedHours workedHoursInPeriod = new WorkedHours(id);
		workedHoursInPeriod.startDate = intersectionPeriod.start();
		workedHoursInPeriod.endDate = intersectionPeriod.end();
		
		// Builds and caches this record's breakdown as a side effect when none exists yet.
		WorkingHoursPerDate workingHoursPerDate = getWorkingHoursPerDay(position.getWorkingSchedule(folio));
		workedHoursInPeriod.setEffort(workingHoursPerDate.forPeriod(intersectionPeriod));
		
		return Option.some(workedHoursInPeriod);
	}
	
	/**
	 * Produces one record per day of the period, keeping the id, with that day's regular and
	 * overtime hours. The fields are set directly, so each day has no breakdown and no planned
	 * effort.
	 */
	public List<WorkedHours> perDay(WorkingSchedule workingSchedule) {
		List<WorkedHours> workedHoursPerDay = Lists.newArrayList();
		
		WorkingHoursPerDate workingHoursPerDate = getWorkingHoursPerDay(workingSchedule);
		for (LocalDate day : getPeriod().days()) {
			WorkedHours dayWorkedHours = new WorkedHours(id);
			dayWorkedHours.startDate = day;
			dayWorkedHours.endDate = day;
			dayWorkedHours.effort = workingHoursPerDate.getRegularHoursOn(day);
			dayWorkedHours.otEffort = workingHoursPerDate.getOvertimeOn(day); 
			workedHoursPerDay.add(dayWorkedHours);
		}
		
		return workedHoursPerDay;
	}
	
	/**
	 * Scales the per-date breakdown by the ratio and rewrites the regular and overtime totals;
	 * planned effort is left as it was.
	 */
	public void applyRatio(BigDecimal ratio, WorkingSchedule workingSchedule) {
		workingHoursPerDate = getWorkingHoursPerDay(workingSchedule).applyRatio(ratio);
		effort = workingHoursPerDate.getTotalRegularHours();
		otEffort = workingHoursPerDate.getTotalOvertimeHours();
	}
	
	/**
	 * A WEEKLY rule caps regular hours per week; any other frequency caps them per day using the
	 * rule's regular hours.
	 */
	public void apply(OTRule otRule, Position position, Folio folio) {
		if(otRule.getFrequency() == OTFrequency.WEEKLY) {
			applyWeeklyOvertimeRule(otRule, position, folio);
		} else {
			applyDailyOvertimeRule(position.getWorkingSchedule(folio), otRule.getRegularHours());
		}
	}
	
	private void applyDailyOvertimeRule(WorkingSchedule workingSchedule, BigDecimal regularDailyHours) {
		// Rebuilds the breakdown with the rule's regular hours as the daily cap, then copies its
		// totals back.
		workingHoursPerDate = getWorkingHoursPerDay(workingSchedule).withMaxRegularDailyHours(regularDailyHours);
		effort = workingHoursPerDate.getTotalRegularHours();
		otEffort = workingHoursPerDate.getTotalOvertimeHours();
	}
	
	/**
	 * Splits the period into weeks (ISO or not, per the folio) and slices this record to each week
	 * with forPeriod, skipping weeks it does not reach. Each week's breakdown gets the rule's
	 * weekly cap, and the weeks are merged into a fresh breakdown. setEffort then replaces the
	 * regular, overtime and planned totals.
	 */
	protected void applyWeeklyOvertimeRule(OTRule otRule, Position position, Folio folio) {
		List<Period> weeklyPeriods = getPeriod().getWeeklyPeriods(folio.isUsingIso8061());
		
		WorkingHoursPerDate updatedWorkingHoursPerDate = new WorkingHoursPerDate();
		for (Period week : weeklyPeriods) {
			Maybe<WorkedHours> workedHoursInWeek = forPeriod(week, position, folio);
			if (!workedHoursInWeek.isDefined()) {
				continue;
			}
			
			updatedWorkingHoursPerDate.merge(
				workedHoursInWeek.get()
					.getWorkingHoursPerDay(position.getWorkingSchedule(folio))
					.withMaxRegularHours(otRule.getRegularHours())
			);
		}
		
		setEffort(updatedWorkingHoursPerDate);
	}
	
	private WorkingHoursPerDate getWorkingHoursPerDay(WorkingSchedule workingSchedule) {
		// Once cached, the breakdown is returned as is and the schedule argument is ignored until
		// a decimal setter clears it.
		if (workingHoursPerDate != null) {
			return workingHoursPerDate;
		}
		
		// Spreads the current regular and overtime totals over the schedule's dates for this
		// period.
		workingHoursPerDate = workingSchedule.forPeriod(getPeriod()).getWeightedWorkingHoursPerDate(getEffort(), getOtEffort());
		return workingHoursPerDate;
	}
	
	/**
	 * The arguments are not consulted; this record's own effort is zeroed in place.
	 */
	public void filterEffortByLabel(OTRule otRule, Position position, Folio folio, String label){
		setEffort(BigDecimal.ZERO);
		setOtEffort(BigDecimal.ZERO);
	}
	
	public WorkedHours filterEffortByAccount(String accountKey) {
		return copyWithoutEffort();
	}

	public WorkedHours filterEffortByIssue(Long issueId) {
		return copyWithoutEffort();
	}

	/**
	 * Slices to the allocation's period. Only a generated slice has its overtime cleared and the
	 * allocation percentage applied as a ratio; a persisted one is returned as sliced.
	 */
	public Maybe<WorkedHours> forBillablePeriod(Allocation billablePeriod, Position position, Folio folio) {
		Maybe<WorkedHours> billableHours = forPeriod(billablePeriod.getPeriod(), position, folio);
		if (billableHours.isDefined()) {
			
			if(billableHours.get().wasGenerated()){
				billableHours.get().clearOvertime();
				billableHours.get().applyRatio(billablePeriod.getPercentage(), position.getWorkingSchedule(folio));
			}
		
			return billableHours;
		}
		
		return Option.none();
	}

	/**
	 * Sets overtime to undefined rather than zero, so hasUndefinedOvertimeEffort becomes true.
	 */
	protected void clearOvertime() {
		this.otEffort = null;
	}
	
	public BigDecimal getOverhead() {
		BigDecimal overhead = BigDecimal.ZERO;
		if(getPlannedEffort() == null || getPlannedEffort().compareTo(BigDecimal.ZERO) == 0){
			return overhead;
		} 
		
		// Overhead is the unused share of planned effort. With planned 8.00 and total 6.00 the
		// diff is 2.00, passed to MathUtils.percent against 8.00. With a total of 9.00 the diff is
		// negative and the result stays zero.
		BigDecimal diff = getPlannedEffort().subtract(getTotalEffort());
		if (diff.compareTo(BigDecimal.ZERO) > -1){
			overhead = MathUtils.percent(diff, getPlannedEffort());
		}
		
		return overhead;
	}
	
	/**
	 * The arguments are not consulted here: all effort goes to OPEX and CAPEX gets a zero-effort
	 * copy.
	 */
	public Map<ExpenseCategory, WorkedHours> breakDownByExpenseCategory(boolean synchedWithAccounts, String[] capitalizedIssuesLabels) {
		Map<ExpenseCategory, WorkedHours> workedHoursByCategory = Maps.newHashMap();
		workedHoursByCategory.put(ExpenseCategory.OPEX, copy());
		workedHoursByCategory.put(ExpenseCategory.CAPEX, copyWithoutEffort());
		
		return workedHoursByCategory;
	}
	
	public SortedMap<LocalDate, List<LoggedTime>> getLoggedHoursPerDay() {
		return null;
	}
	
	/**
	 * Returns a full copy, so every hour counts as not logged.
	 */
	public WorkedHours nonLoggedEffort(){
		return this.copy();
	}
}
