package com.pridedor.folio.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.comparator.PeriodStartComparator;
import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.model.time.Period;

import java.util.Collection;
import java.util.List;
import java.util.SortedSet;

/**
 * Handles a collection of periods extrapolated from a collection of {@link Allocation}'s
 *
 */
public class AggregatedAllocationPeriods {

    /**
     * Kept sorted by start date. The merge in addAllocation walks periods in this order, and
     * list() returns them in it.
     */
    private SortedSet<Period> aggregated = Sets.newTreeSet(PeriodStartComparator.byStartDate()); //the list of aggregated periods

    /**
     * Periods are built up by adding the allocations one at a time. An empty collection gives no
     * periods.
     */
    public AggregatedAllocationPeriods(Collection<Allocation> allocations) {
        for (Allocation allocation : allocations) {
            addAllocation(allocation);
        }

    }

    /**
     * Add the given {@link Allocation}'s period in the list of periods.
     * This will overlap any period that intersects the allocation's period, and create a new {@link Period} for
     * non existing sections of the {@link Allocation}'s period.
     *
     * @param allocation an {@link Allocation}
     */
    public void addAllocation(Allocation allocation) {


        //for each period in the list of aggregated periods, we need to overlap the elementAllocation, making sure
        //no element allocation can be generated for the same days of the year (ex: element allocation for 2015-04-01 ->2015-06-06 will generate 2 element allocations that overlap
        List<Period> updatedAggregatedPeriods = Lists.newArrayList();

        // Shrinks as it intersects existing periods, and becomes null once fully covered. An
        // allocation with no period leaves the existing set unchanged.
        Period allocationPeriod = allocation.getPeriod();

        //try to intersect each original aggregated period with the new allocation's period.
        for (final Period originalAggregatedPeriod : aggregated) {

            // Once the allocation is used up, the remaining aggregated periods are copied as they
            // are.
            if (allocationPeriod == null) {
                //no more allocation period to shape the aggregated periods, keep the original aggregated
                updatedAggregatedPeriods.add(originalAggregatedPeriod);
                continue;
            }


            //the intersection between the two periods will be preserved.
            final Period intersectingPeriod = originalAggregatedPeriod.intersect(allocation.getPeriod());
            // Example: with Apr 1 to Apr 30 aggregated and an allocation of Apr 15 to May 15, the
            // intersection is Apr 15 to Apr 30. This leaves Apr 1 to Apr 14 and Apr 15 to Apr 30,
            // and May 1 to May 15 is carried on.
            if (intersectingPeriod.isValid()) {

                //subtract the intersecting period from the original period and add the result
                updatedAggregatedPeriods.addAll(originalAggregatedPeriod.subtract(Lists.newArrayList(intersectingPeriod)));

                //keep the intersecting period
                updatedAggregatedPeriods.add(intersectingPeriod);

                // Only the last element of the remainder is carried on to the next aggregated
                // period; earlier elements lie before this period and are kept as they are.
                final List<Period> remainderAllocation = allocationPeriod.subtract(Lists.newArrayList(intersectingPeriod));
                updatedAggregatedPeriods.addAll(remainderAllocation.subList(0, Math.max(0, remainderAllocation.size() - 1)));
                //shape the new allocation with the delta between the current aggregated period and the intersection
                allocationPeriod = remainderAllocation.isEmpty()? null : remainderAllocation.get(remainderAllocation.size() - 1);

            } else {
                //no intersection between the allocation and the aggregated period, keep the aggregated untouched
                updatedAggregatedPeriods.add(originalAggregatedPeriod);
            }
        }


        // The remainder that matched no existing period becomes a period of its own.
        if (allocationPeriod != null) {
            //what is left of the allocation period after intersection with aggregated periods
            //does not match anything, it must be added as a whole period in the end.
            updatedAggregatedPeriods.add(allocationPeriod);
        }
        // The set is rebuilt from the new list so that it stays sorted.
        aggregated.clear();
        aggregated.addAll(updatedAggregatedPeriods);
    }

    /**
     * Returns the aggregated periods.
     *
     * @return the aggregated list of {@link Period}s
     */
    public List<Period> list() {
        // Returns a copy in start-date order, so changes by the caller do not affect the
        // aggregate.
        return Lists.newArrayList(aggregated);
    }
}
