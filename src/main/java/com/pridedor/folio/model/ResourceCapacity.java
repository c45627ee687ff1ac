/*
 * Collects one resource's allocations, kept sorted by start date, and records every intersection
 * between allocations in overlappingPeriods. Hours are totalled as follows: days inside
 * intersections are counted once each through capacityOn, and each allocation contributes only the
 * part outside all intersections. getDailyEffort spreads effort backwards from a due date using
 * capacityOn. forPeriod, from, subtract and mergeWith return new instances built through the add
 * methods, so overlaps are recomputed for them.
 */
package com.pridedor.folio.model;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.time.WorkingHoursPerDate;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.LocalDate;

public class ResourceCapacity {

	/**
	 * Null marks an anonymous capacity; equals and hashCode look only at this field.
	 */
	private String resource;
	/**
	 * May hold pieces rather than the allocations passed in, since each added allocation is split
	 * on today.
	 */
	private List<Allocation> allocations = Lists.newArrayList();
	/**
	 * Periods where two or more allocations intersect; these days go through capacityOn instead of
	 * being summed per allocation.
	 */
	private MergingPeriods overlappingPeriods = new MergingPeriods();

	public ResourceCapacity(String resource) {
		this.resource = resource;
	}

	public static ResourceCapacity anonymousCapacity() {
		return new ResourceCapacity(null);
	}

	/**
	 * Holds a single allocation over the period with MathUtils.HUNDRED for the folio.
	 */
	public static ResourceCapacity anonymousFullCapacityForPeriod(Period period, Folio folio) {
		ResourceCapacity anonymousCapacity = anonymousCapacity();
		anonymousCapacity.addAllocation(Allocation.anAllocation(period, MathUtils.HUNDRED, folio));
		return anonymousCapacity;
	}

	/**
	 * Each allocation is cut to the period and those with no part inside are dropped. Adding the
	 * pieces again rebuilds the overlap record for the smaller range.
	 */
	public ResourceCapacity forPeriod(Period period) {

		ResourceCapacity resourceCapacityForPeriod = new ResourceCapacity(resource);
		for (Allocation allocation : allocations) {
			Maybe<Allocation> allocationForPeriod = allocation.forPeriod(period);
			if (allocationForPeriod.isDefined())
				resourceCapacityForPeriod.addAllocation(allocationForPeriod.get());
		}
		return resourceCapacityForPeriod;
	}

	/**
	 * Same as forPeriod, but keeps what lies from the date onward.
	 */
	public ResourceCapacity from(LocalDate date) {

		ResourceCapacity resourceCapacityForPeriod = new ResourceCapacity(resource);
		for (Allocation allocation : allocations) {
			Maybe<Allocation> allocationFromDate = allocation.from(date);
			if (allocationFromDate.isDefined())
				resourceCapacityForPeriod.addAllocation(allocationFromDate.get());
		}
		return resourceCapacityForPeriod;
	}

	public String getResource() {
		return resource;
	}

	/**
	 * Sorts by start date after every single add, so the list stays ordered between calls.
	 */
	public void addAllocation(final Allocation addedAllocation) {
		addAllocationAndUpdateOverlappingPeriods(addedAllocation);

		Collections.sort(allocations, new Comparator<Allocation>() {
			@Override
			public int compare(Allocation allocation, Allocation allocation2) {
				return allocation.getStartDate().compareTo(allocation2.getStartDate());
			}
		});
	}

	/**
	 * Each piece is checked against all allocations already held before it is appended, so each
	 * intersecting pair is recorded once.
	 */
	private void addAllocationAndUpdateOverlappingPeriods(Allocation addedAllocation) {
		if (addedAllocation == null) {
			throw new IllegalArgumentException("Cannot add null allocation period.");
		}

		// Split the allocation on today's date before adding it
		List<Allocation> allocationsToAdd = addedAllocation.splitOn(TimeUtils.today());

		// Example: holding 1–10 March and adding 5–15 March records 5–10 March as an overlapping
		// period.
		for (Allocation allocationToAdd : allocationsToAdd) {
			for (Allocation allocation : allocations) {
				Maybe<Allocation> intersection = allocationToAdd.intersectionWith(allocation);
				if (intersection.isDefined()) {
					overlappingPeriods.add(intersection.get().getPeriod());
				}
			}
			allocations.add(allocationToAdd);
		}
	}

	/**
	 * Sorts once at the end using Allocation's natural ordering, not the start-date comparator
	 * used by addAllocation.
	 */
	public void addAllocations(Collection<Allocation> allocations) {

		for (Allocation allocation : allocations) {
			addAllocationAndUpdateOverlappingPeriods(allocation);
		}

		Collections.sort(this.allocations);
	}

	/**
	 * With 1–10 and 5–15 March and overlap 5–10, days 5–10 each add capacityOn(day), then 1–4 and
	 * 11–15 add their own allocations' hours.
	 */
	public BigDecimal inHours() {
		BigDecimal capacityInHours = BigDecimal.ZERO;
		for (Period overlappingPeriod : overlappingPeriods.list()) {
			for (LocalDate day : overlappingPeriod.days()) {
				capacityInHours = capacityInHours.add(capacityOn(day));
			}
		}

		List<Allocation> nonOverlappingAllocations = getNonOverlappingAllocations();
		for (Allocation nonOverlappingAllocation : nonOverlappingAllocations) {
			capacityInHours = capacityInHours.add(nonOverlappingAllocation.inHours());
		}

		return capacityInHours;
	}

	/**
	 * Overlapping days are set from capacityOn; the remaining pieces add their per-day hours on
	 * top.
	 */
	public WorkingHoursPerDate perDay() {
		WorkingHoursPerDate workingHoursPerDate = new WorkingHoursPerDate();
		for (Period overlappingPeriod : overlappingPeriods.list()) {
			for (LocalDate day : overlappingPeriod.days()) {
				workingHoursPerDate.setWorkedHours(day, capacityOn(day));
			}
		}

		List<Allocation> nonOverlappingAllocations = getNonOverlappingAllocations();
		for (Allocation nonOverlappingAllocation : nonOverlappingAllocations) {
			workingHoursPerDate.addWorkedHours(nonOverlappingAllocation.perDay());
		}

		return workingHoursPerDate;
	}

	/**
	 * Each allocation minus every overlapping period, which can leave several pieces or none.
	 */
	private List<Allocation> getNonOverlappingAllocations() {
		List<Allocation> nonOverlappingAllocations = Lists.newArrayList();
		for (Allocation allocation : allocations) {
			nonOverlappingAllocations.addAll(allocation.subtract(overlappingPeriods.list()));
		}
		return nonOverlappingAllocations;
	}

	/**
	 * Both capacities are re-added through addAllocations, so intersections between the two sides
	 * are found as well.
	 */
	public ResourceCapacity mergeWith(ResourceCapacity otherResourceCapacity) {
		if (!isForSameResourceAs(otherResourceCapacity)) {
			throw new IllegalArgumentException("Cannot merge capacity of different resource: " + otherResourceCapacity.resource);
		}

		ResourceCapacity mergedResourceCapacity = new ResourceCapacity(resource);
		mergedResourceCapacity.addAllocations(allocations);
		mergedResourceCapacity.addAllocations(otherResourceCapacity.allocations);
		return mergedResourceCapacity;
	}

	/**
	 * The day gets the lower of the highest hours per day among applicable allocations and their
	 * total daily capacity; highest 8 and total 5 gives 5.
	 */
	public BigDecimal capacityOn(LocalDate day) {
		List<Allocation> dayAllocations = getApplicableAllocationsOn(day);
		BigDecimal highestHoursPerDay = Allocation.highestHoursPerDayOf(dayAllocations, day.getDayOfWeek());
		BigDecimal totalDailyCapacity = Allocation.totalDailyCapacityOf(dayAllocations, day.getDayOfWeek());
		return MathUtils.min(highestHoursPerDay, totalDailyCapacity);
	}

	/**
	 * Distributes the remaining effort day by day, going backwards from the due date (or the allocation's end)
	 * towards the allocation's start, without going over each day's capacity. If effort is left over, the result
	 * is marked as over capacity and the leftover is spread evenly over the days used, or over the first day
	 * with capacity when none was used.
	 */
	public DailyEffort getDailyEffort(BigDecimal totalRemainingEffort, LocalDate dueDate) {
		DailyEffort dailyEffort = new DailyEffort();

		// Null effort counts as zero.
		BigDecimal remainingEffort = totalRemainingEffort != null ? totalRemainingEffort : BigDecimal.ZERO;
		// With no allocations, all effort lands on the due date, even when that is null.
		if (allocations.isEmpty()) {
			dailyEffort.addEffortOn(dueDate, remainingEffort);
			return dailyEffort;
		}

		// allocationEnd is defined here because allocations is not empty.
		LocalDate day = dueDate != null ? dueDate : allocationEnd().get();
		List<LocalDate> workingDays = Lists.newArrayList();
		while (DateUtils.afterOrEquals(allocationStart().get(), day) && remainingEffort.compareTo(BigDecimal.ZERO) > 0) {
			// Example: 10 hours left and 8 per day from Friday: Friday gets 8 and Thursday gets 2,
			// then the loop stops.
			BigDecimal dayEffort = MathUtils.min(capacityOn(day), remainingEffort);
			// Days without capacity are skipped and not counted as working days.
			if (dayEffort.compareTo(BigDecimal.ZERO) > 0) {
				dailyEffort.addEffortOn(day, dayEffort);
				remainingEffort = remainingEffort.subtract(dayEffort);
				workingDays.add(day);
			}
			day = DateUtils.minusDays(day, 1);
		}

		// Not enough capacity to fit the whole effort
		if (remainingEffort.compareTo(BigDecimal.ZERO) > 0) {
			dailyEffort.setOverCapacity();
			if (workingDays.isEmpty()) {
				// When no day took effort, the leftover goes to the first day with capacity, else
				// to the due date.
				workingDays.add(firstDayWithCapacity().getOrElse(dueDate));
			}
			for (LocalDate workingDay : workingDays) {
				// 6 hours left over 3 working days adds 2 to each.
				dailyEffort.addEffortOn(workingDay, MathUtils.divide(remainingEffort, new BigDecimal(workingDays.size()), 10));
			}
		}
		return dailyEffort;
	}

	/**
	 * Scans forward from the earliest start to the latest end; gives none when there are no
	 * allocations or no day has capacity.
	 */
	private Maybe<LocalDate> firstDayWithCapacity() {
		Maybe<LocalDate> allocationStart = allocationStart();
		Maybe<LocalDate> allocationEnd = allocationEnd();
		if (!allocationStart.isDefined()) {
			return Option.none();
		}
		LocalDate day = allocationStart.get();
		while (DateUtils.beforeOrEquals(allocationEnd.get(), day)) {
			if (capacityOn(day).compareTo(BigDecimal.ZERO) > 0) {
				return Option.some(day);
			}
			day = DateUtils.plusDays(day, 1);
		}
		return Option.none();
	}

	private List<Allocation> getApplicableAllocationsOn(LocalDate day) {
		List<Allocation> applicableAllocations = Lists.newArrayList();
		for (Allocation allocation: allocations) {
			if (allocation.isApplicableOn(day)) {
				applicableAllocations.add(allocation);
			}
		}
		return applicableAllocations;
	}

	/**
	 * A null resource matches only a null resource.
	 */
	private boolean isForSameResourceAs(ResourceCapacity otherResourceCapacity) {
		if (resource == null) {
			return otherResourceCapacity.resource == null;
		}
		return otherResourceCapacity != null && resource.equals(otherResourceCapacity.resource);
	}

	/**
	 * Earliest start over all allocations; none when the list is empty.
	 */
	private Maybe<LocalDate> allocationStart() {
		LocalDate earliestAllocationStartDate = null;
		for (Allocation allocation : allocations) {
			if (earliestAllocationStartDate == null || allocation.getStartDate().isBefore(earliestAllocationStartDate)) {
				earliestAllocationStartDate = allocation.getStartDate();
			}
		}
		return earliestAllocationStartDate == null ? Option.none(LocalDate.class) : Option.some(earliestAllocationStartDate);
	}

	/**
	 * Latest end over all allocations; none when the list is empty.
	 */
	private Maybe<LocalDate> allocationEnd() {
		LocalDate latestAllocationEndDate = null;
		for (Allocation allocation : allocations) {
			if (latestAllocationEndDate == null || allocation.getEndDate().isAfter(latestAllocationEndDate)) {
				latestAllocationEndDate = allocation.getEndDate();
			}
		}
		return latestAllocationEndDate == null ? Option.none(LocalDate.class) : Option.some(latestAllocationEndDate);
	}

	/**
	 * Allocations are ignored, so two capacities for the same resource are equal whatever they
	 * hold.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ResourceCapacity)) return false;

		ResourceCapacity that = (ResourceCapacity) o;

		if (resource != null ? !resource.equals(that.resource) : that.resource != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return resource != null ? resource.hashCode() : 0;
	}

	/**
	 * A new list, so callers cannot change the sort order or add allocations without overlap
	 * tracking.
	 */
	public List<Allocation> getAllocations() {
		return Lists.newArrayList(allocations);
	}

	/**
	 * One capacity per aggregated period, each built with forPeriod.
	 */
	public List<ResourceCapacity> splitByAggregatedAllocationPeriods() {
		List<ResourceCapacity> splitCapacity = Lists.newArrayList();
		List<Period> splitPeriods = new AggregatedAllocationPeriods(allocations).list();
		for (Period splitPeriod : splitPeriods) {
			splitCapacity.add(forPeriod(splitPeriod));
		}
		return splitCapacity;
	}

	/**
	 * Sums worked() per allocation, so time inside overlapping periods is counted by each
	 * allocation involved.
	 */
	public BigDecimal worked() {
		BigDecimal worked = BigDecimal.ZERO;
		for (Allocation allocation : allocations) {
			worked = worked.add(allocation.worked());
		}
		return worked;
	}

	/**
	 * Pieces left after removing the periods are re-added, so overlaps are recomputed for what
	 * remains.
	 */
	public ResourceCapacity subtract(List<Period> periods) {
		ResourceCapacity remainingCapacity = new ResourceCapacity(resource);
		for (Allocation allocation : allocations) {
			remainingCapacity.addAllocations(allocation.subtract(periods));
		}
		return remainingCapacity;
	}

	/**
	 * Spans the earliest start to the latest end, gaps included; none when there are no
	 * allocations.
	 */
	public Maybe<Period> getPeriod() {
		Maybe<LocalDate> start = allocationStart();
		Maybe<LocalDate> end = allocationEnd();
		return start.isDefined() && end.isDefined() ? Option.some(new Period(start.get(), end.get())) : Option.<Period>none(Period.class);
	}
}
