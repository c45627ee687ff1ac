package com.pridedor.folio.model.member;

import com.google.common.collect.Lists;
import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.folio.model.AbstractModel;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.Label;
import com.pridedor.folio.model.audit.Audited;
import com.pridedor.folio.model.audit.ReplicableModel;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.time.WorkingHoursPerDate;
import com.pridedor.folio.model.time.WorkingSchedule;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.util.math.Range;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.LocalDate;

/**
 * This class relates a Position with a Period and assigns a percentage of allocation
 * to that time interval.
 */
@Label("kt.folio.allocation")
public class Allocation extends ReplicableModel<Allocation> implements Comparable<Allocation>, Serializable
{
	private static final long serialVersionUID = -3678245707919082323L;
	
	/**
	 * Used when a fields map is built without a percentage, meaning full-time allocation.
	 */
	public static final double DEFAULT_PERCENTAGE = 100.0;
		
	@Audited @Label("kt.folio.startdate")
	private LocalDate startDate;
	
	@Audited @Label("kt.folio.enddate")
	private LocalDate endDate;
	
	@Audited @Label("kt.folio.percent")
	private BigDecimal percentage;
	
	private Folio folio;
	private WorkingSchedule workingSchedule;
    private Position position;

    /**
     * returns the fields values of this entity
     * @return the fields of this class
     */
	public static String[] fields() {
		// Column names must match the AllocationAO constants used by createFieldsMap.
		return (String[])ArrayUtils.addAll(
				AbstractModel.fields(),
				new String[]{"START_DATE","END_DATE","PERCENTAGE","POSITION_ID"});
	}

	/**
	 * Constructor of this entity class
	 * @param id
	 */
	public Allocation(Long id) 
	{
		super(id);
	}
	
	/**
	 * Creates an allocation for the given Period, percentage, Folio and Position
	 * @param id
	 * @param allocationPeriod
	 * @param percentage
	 * @param folio
	 * @param teamMember
	 * @return
	 */
	public static Allocation anAllocation(Long id, Period allocationPeriod, BigDecimal percentage, Folio folio, Position teamMember) {
		Allocation allocation = new Allocation(id);
		allocation.setStartDate(allocationPeriod.start());
		allocation.setEndDate(allocationPeriod.end());
		allocation.setPercentage(percentage);
		allocation.setFolio(folio);
		allocation.setPosition(teamMember);
		return allocation;		
	}

    /**
     * Allocation working schedule
     * @return
     */
    private WorkingSchedule getWorkingSchedule() {
        // The schedule comes from the position when there is one, otherwise from the folio, so a
        // folio must be set.
        if( workingSchedule == null ) {
            workingSchedule = position != null ? position.getWorkingSchedule(folio) : folio.getWorkingSchedule();
        }
        // The schedule is narrowed to this allocation's current period on every call, so changed
        // dates take effect.
        workingSchedule = workingSchedule.forPeriod(getPeriod());

        return workingSchedule;
    }

    /**
     * Alias for anAllocationFromEffort(allocationPeriod, effort, folio, null);
     * @param allocationPeriod
     * @param effort
     * @param folio
     * @return
     */
    public static Allocation anAllocationFromEffort(Period allocationPeriod, BigDecimal effort, Folio folio) {
        return anAllocationFromEffort(allocationPeriod, effort, folio, null);
    }

    /**
     * Given a Period, an BigDecimal representing effort in hours, and a Folio - returns an Allocation with the
     * percentage that equals the division of that effort by the total capacity of the folio in the given period, as a
     * percentage value.
     * @param allocationPeriod
     * @param effort
     * @param folio
     * @param percentageRange
     * @return
     */
    public static Allocation anAllocationFromEffort(Period allocationPeriod, BigDecimal effort, Folio folio, Range percentageRange) {
        // Capacity uses the folio schedule, not a position's; for example 40 hours of effort over
        // 160 hours of capacity gives 0.25, then 25 percent.
        BigDecimal capacityInHours = folio.getWorkingSchedule().forPeriod(allocationPeriod).countWorkingHours();
        BigDecimal allocationPercentage = MathUtils.multiply(MathUtils.divide(effort, capacityInHours, 10), MathUtils.HUNDRED, 10);

        // Without a range the percentage is not clamped and may exceed 100.
        if( percentageRange != null ) {
            allocationPercentage = percentageRange.restrict(allocationPercentage);
        }

        return anAllocation(allocationPeriod, allocationPercentage, folio);
    }

    /**
     * Allocation of a period and percentage
     * @param allocationPeriod
     * @param percentage
     * @param folio
     * @return
     */
    public static Allocation anAllocation(Period allocationPeriod, BigDecimal percentage, Folio folio) {
        return anAllocation(allocationPeriod, percentage, folio, null);
    }

    /**
     * Creates an Allocation of a given percentage on a folio given a Period and an associated position
     * @param allocationPeriod
     * @param percentage
     * @param folio
     * @param teamMember
     * @return
     */
    public static Allocation anAllocation(Period allocationPeriod, BigDecimal percentage, Folio folio, Position teamMember) {
        // No id, so the result is a new, unsaved allocation.
        return anAllocation(null, allocationPeriod, percentage, folio, teamMember);
    }
	
	/**
	 * The start date of the Allocation
	 * @return
	 */
	public LocalDate getStartDate() {
		return this.startDate;
	}
	
	/**
	 * Sets the Allocation's start date
	 * @param startDate
	 */
	public void setStartDate(LocalDate startDate) {
		this.startDate = startDate;
	}

	public LocalDate getEndDate() {
		return this.endDate;
	}
	
	/**
	 * Sets the end date of the Allocation
	 * @param endDate
	 */
	public void setEndDate(LocalDate endDate) {
		this.endDate = endDate;
	}

    /**
     * Range of dates of the Allocation
     * @return
     */
    public LocalDateRange getDateRange() {
        // Both dates count as part of the range.
        return LocalDateRange.withEndInclusive(getStartDate(), getEndDate());
    }
	
	public void setFolio(Folio folio) {
		this.folio = folio;		
	}

    /**
     * Returns the allocation's percentage
     * @return
    */
    public BigDecimal getPercentage() {
        return this.percentage;
    }

    /**
     * Sets the the percentage of the allocation
     * @param percentage
     */
    public void setPercentage(BigDecimal percentage) {
        // BigDecimal divisions are always constrained to possible finite-length results. The results can't
        // a priori always be predetermined when dividing using non-integer divisors or dividends.
        // Given this, results ought to be scaled, either by defining a MathContext as parameter, or by
        // scaling the results of divisions afterwards, using first .round(MathContext) for the division result,
        // then setting scale by using .setScale(newScale, rounding), as we're doing below.
       this.percentage = percentage.setScale(
                            10,
                            BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Returns this allocation's period
     * @return
     */
    public Period getPeriod() {
        return new Period(startDate, endDate);
    }

    /**
     * Creates a fields map with some default values for an allocation.
     * @return
     */
    public static Map<String, Object> createFieldsMap(LocalDate startDate, LocalDate endDate, BigDecimal percentage, Long positionId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(AllocationAO.START_DATE, startDate.toDate());
        map.put(AllocationAO.END_DATE, endDate.toDate());
        // A null percentage falls back to DEFAULT_PERCENTAGE in the map.
        map.put(AllocationAO.PERCENTAGE, percentage == null ? DEFAULT_PERCENTAGE : percentage.doubleValue());
        map.put(AllocationAO.POSITION_ID, positionId);

        return map;
    }

    /**
     * Creates a fields map with this allocation's values for the given position
     * @return
     */
    public Map<String, Object> copyToPosition(Long positionId) {
        // Copies dates and percentage only; the new row belongs to the given position.
        return Allocation.createFieldsMap(getStartDate(), getEndDate(), getPercentage(), positionId);
    }

    /**
     * Compares this allocation with the allocation passed by argument. If this allocation is greater
     * than the allocation passed as an argument, this method will return a positive value. If this allocation
     * is equal than the allocation passed as an argument, this method will return 0. If this allocation is smaller
     * than the allocation passed as an argument, this method will return a negative value.
     * <p/>
     * If the allocations that are compared have their starting date set to null, this method consider the null date
     * as the most recent date.
     * If only this allocation's starting date is null, this method returns 1.
     * If the argument's allocation starting date is null, this method returns -1.
     * @param allocationToCompare
     * @return
     */
    @Override
    public int compareTo(Allocation allocationToCompare) {
        // A null argument sorts before this allocation.
        if (allocationToCompare == null) {
            return 1;
        }
        if ((getStartDate() == null) && (allocationToCompare.getStartDate() == null)) {
            return 0;
        }
        if (getStartDate() == null) {
            return 1;
        }
        if (allocationToCompare.getStartDate() == null) {
            return  -1;
        }
        return getStartDate().compareTo(allocationToCompare.getStartDate());
    }


    /**
     * Creates a copy of this Allocation.
     * The new Allocation will have the same content as this allocation, but will be a different
     * instance.
     * @return a copy of this object
     * @see #asTransient()
     */
    @Override
    public Allocation copy() {
        // The copy shares the id, folio and position, so saving it targets the same record.
        return anAllocation(getId(), getPeriod(), getPercentage(), folio, position);
    }

    /**
     * Returns a copy of this Allocation as a transient object.
     * The differences between this method and the copy method is that the returned object won't have an ID set making
     * it a transient object that won't exist on the database unless explicitely saved.
     * @return a copy of the current object as a transient object
     * @see #copy()
     */
    public Allocation asTransient() {
        return anAllocation(null, getPeriod(), getPercentage(), folio, position);
    }

	/**
	 * Checks if the Allocation percentage corresponds to an inactive period
	 * @return
	 */
	public boolean isInactivePeriod() {
        // An allocation with no percentage or a zero one counts as inactive.
        return (percentage == null)
                || (percentage.compareTo(BigDecimal.ZERO) == 0);
	}

    /**
     * Returns an allocation of the same percentage, validated to fit the dates in the period
     * If the allocation's period and the provided period do not intersect, no allocation is returned.
     * @param period
     * @return
     */
    public Maybe<Allocation> forPeriod(Period period) {
        Period intersectingPeriod = getPeriod().intersect(period);
        // The result keeps this allocation's id and percentage; only the dates shrink to the
        // overlap.
        return intersectingPeriod.isValid() ? Option.some(anAllocation(id, intersectingPeriod, percentage, folio, position)) : Option.none(Allocation.class);
    }

    /**
     * Returns an allocation of the same percentage, validated to fit the dates in the period of another allocation.
     * If the periods of both allocations do not intersect, no allocation is returned.
     * @param otherAllocation the allocation to get the period from
     * @return
     */
    public Maybe<Allocation> intersectionWith(Allocation otherAllocation) {
        return forPeriod(otherAllocation.getPeriod());
    }

    /**
     * Allocated hours: the working hours of this allocation's schedule scaled by its percentage
     * @return
     */
    public BigDecimal inHours() {
        // For example a schedule of 160 working hours at 50 percent gives 80 hours.
        return MathUtils.divide(getWorkingSchedule().countWorkingHours().multiply(getPercentage()), MathUtils.HUNDRED, 10);
    }

    /**
     * Working hours of this allocation per day of the week
     * @return
     */
    public WorkingHoursPerDate perDay() {
        // Per-date hours are scaled by the percentage.
        return getWorkingSchedule().getWorkingHoursPerDate().applyRatio(getPercentage());
    }

    /**
     * Checks if allocation is applicable on a date understanding as applicable as being in the allocation period
     * and on a working day as defined by the working schedule set for this allocation
     * @param day
     * @return
     */
    public boolean isApplicableOn(final LocalDate day)
    {
        // The date must fall in the period and also be a working day of the schedule.
        return getPeriod().contains(day) && getWorkingSchedule().isWorkingDay(day);
    }

    @Override
    public String toString() {
        return "Allocation{" +
                "period=" + getPeriod() +
                ", percentage=" + getPercentage() +
                '}';
    }

    /**
     *
     * @param allocations allocations to get the capacity from
     * @param dayOfWeekOrdinal the ordinal of the day of the week in the java.util.Calendar class nomenclature
     * @return the highest amount of hours per day corresponding to the capacity in all the allocations.
     * @see Calendar
     */
    public static BigDecimal highestHoursPerDayOf(List<Allocation> allocations, int dayOfWeekOrdinal) {
        BigDecimal highestHoursPerDay = BigDecimal.ZERO;

        for( Allocation allocation: allocations ) {
            // Uses each allocation's full schedule hours for that day, ignoring percentage; an
            // empty list gives zero.
            highestHoursPerDay = highestHoursPerDay.max(allocation.getWorkingSchedule().getHoursPerDay(dayOfWeekOrdinal));
        }

        return highestHoursPerDay;
    }

    /**
     * @param dayOfWeekOrdinal the ordinal of the day of the week in the java.util.Calendar class nomenclature
     * @return the hours per day for a percentage (100 = 100%) considering the capacity in all the allocations summed.
     * @see Calendar
     */
    public static BigDecimal totalDailyCapacityOf(List<Allocation> allocations, int dayOfWeekOrdinal) {
        BigDecimal totalDailyCapacity = BigDecimal.ZERO;

        for( Allocation allocation: allocations ) {
            // Each term is rounded to 2 decimals before summing, e.g. 8 hours at 50 percent adds
            // 4.00.
            totalDailyCapacity = totalDailyCapacity.add(
                    MathUtils.divide(allocation.getWorkingSchedule().getHoursPerDay(dayOfWeekOrdinal).multiply(allocation.getPercentage()), MathUtils.HUNDRED, 2)
            );
        }

        return totalDailyCapacity;
    }

    /**
     * Removes a given period of days from this allocation consequently altering its time coverage.
     * The period needs not to intersect with this allocation's period.
     * The operation may result in an empty list if there are no days left after removing that period of the original
     * allocation period.
     *
     * @param periods the period to remove
     * @return the resulting allocations
     */
    public List<Allocation> subtract(List<Period> periods) {
        List<Allocation> remainder = Lists.newArrayList();
        // Each remaining piece keeps this allocation's id and percentage; pieces with no valid
        // period are dropped.
        List<Period> remainingPeriods = getPeriod().subtract(periods);

        for( Period remainingPeriod: remainingPeriods ) {
            Maybe<Allocation> allocationForRemainingPeriod = forPeriod(remainingPeriod);

            if( allocationForRemainingPeriod.isDefined() ) {
                remainder.add(allocationForRemainingPeriod.get());
            }
        }

        return remainder;
    }

    public List<Allocation> subtract(Period period) {
        return subtract(Lists.newArrayList(period));
    }

    /**
     * Returns a new allocation, similar to this one, but only from the specific day on.
     * @param date
     * @return
     */
    public Maybe<Allocation> from(LocalDate date) {
        // Nothing remains when the allocation ends before the date; a start later than the date is
        // kept.
        if( getEndDate().isBefore(date) ) {
            return Option.none(Allocation.class);
        }

        Period newPeriod = getPeriod().copy();

        if( getStartDate().isBefore(date) ) {
            newPeriod = newPeriod.startingOn(date);
        }

        return Option.some(cloneWithNewPeriod(newPeriod));
    }

    /**
     * Returns a new allocation, similar to the current one, but only up to the specified date.
     * @param date
     * @return
     */
    public Maybe<Allocation> to(LocalDate date) {
        // Nothing remains when the allocation starts after the date.
        if( getStartDate().isAfter(date) ) {
            return Option.none(Allocation.class);
        }

        Period newPeriod = getPeriod().copy();

        if( getEndDate().isAfter(date) ) {
            newPeriod = newPeriod.endingOn(date);
        }

        return Option.some(cloneWithNewPeriod(newPeriod));
    }

    /**
     * Extends the end date of the allocation up to the given date
     * @param date
     * @return a copy with the same period if the date is not after the allocation's end date
     */
    public Allocation extendTo(LocalDate date) {
        Period newPeriod = getPeriod().copy();

        // The end date is only moved later, never earlier.
        if( endDate.isBefore(date) ) {
            newPeriod = newPeriod.endingOn(date);
        }

        return cloneWithNewPeriod(newPeriod);
    }

    private Allocation cloneWithNewPeriod(Period newPeriod) {
        return anAllocation(id, newPeriod, getPercentage(), folio, position);
    }

    /**
     * How much time this Allocation worked
     * @return
     */
    public BigDecimal worked() {
        // Without a position nothing can have been worked, so zero is returned.
        return position == null ? BigDecimal.ZERO : position.getWorkedHoursIn(folio, getPeriod());
    }

    /**
     * Predicate to check if the date is included in the allocation work span
     * @param date
     * @return
     */
    public boolean includes(LocalDate date) {
        return getPeriod().contains(date);
    }

    /**
     * Splits this allocation in two different allocation groups, one from the start date to date,
     * another one from the date after date until the end date
     */
    public List<Allocation> splitOn(LocalDate date) {
        if( DateUtils.afterOrEquals(getEndDate(), date) ) {
            return Lists.newArrayList(this);
        } else if( getStartDate().isAfter(date) ) {
            return Lists.newArrayList(this);
        }

        List<Allocation> splitAllocation = Lists.newArrayList();
        Maybe<Allocation> allocationUntilToday = to(date);
        // The second part starts the day after the date, so the date belongs only to the first
        // part.
        Maybe<Allocation> allocationAfterToday = from(DateUtils.plusDays(date, 1));

        if( allocationUntilToday.isDefined() ) {
            splitAllocation.add(allocationUntilToday.get());
        }

        if( allocationAfterToday.isDefined() ) {
            splitAllocation.add(allocationAfterToday.get());
        }

        return splitAllocation;
    }

    public String getFolioName() {
        return folio.getName();
    }

    public void setPosition(Position teamMember) {
        position = teamMember;
        // Clears the cached schedule so the next lookup uses the new position's schedule.
        workingSchedule = null;
    }

    public boolean endsWithFolio() {
        // Requires both this end date and the folio's end date to be set.
        return endDate.isEqual(folio.getEndDate());
    }

    /**
     * Resets the start and end dates of the allocation and returns a new copy
     * @param daysDifference number of days to move the whole allocation
     * @return the moved allocation
     */
    public Allocation reschedule(int daysDifference) {
        // The moved copy keeps the same id; start and end shift by the same number of days, which
        // may be negative.
        Allocation rescheduledAllocation = this.copy();
        rescheduledAllocation.setStartDate(getStartDate().plusDays(daysDifference));
        rescheduledAllocation.setEndDate(getEndDate().plusDays(daysDifference));
        return rescheduledAllocation;
    }
}
