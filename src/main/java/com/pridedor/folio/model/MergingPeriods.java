package com.pridedor.folio.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.comparator.PeriodStartComparator;
import com.pridedor.folio.model.time.Period;

import java.util.List;
import java.util.SortedSet;

/**
 * Utility class with a behavior for adding a period in a set of periods. It guarantees that merging periods are always
 * merged.
 *
 */
public class MergingPeriods {

    /**
     * Invariant: the list is sorted by start date and no two entries overlap.
     */
    private List<Period> periods = Lists.newArrayList();

    /**
     * @param periodToAdd
     *            : the period to add to the register.
     */
    public void add(Period periodToAdd) {
        // The tree set is ordered by start date only, so two periods with the same start would
        // collapse to one; merging keeps overlapping ones from reaching it.
        SortedSet<Period> resultingPeriods = Sets.newTreeSet(PeriodStartComparator.byStartDate());
        for (int i = 0; i < periods.size(); i++) {
            Period period = periods.get(i);
            if (period.isOverlapping(periodToAdd)) {
                // The merged period keeps growing, so one addition can absorb several existing
                // periods, e.g. [1-3] and [5-7] joined by adding [3-5] become [1-7].
                periodToAdd = period.mergeWith(periodToAdd);
            } else {
                resultingPeriods.add(period);
            }
        }
        // Added last, after all overlaps have been folded into it.
        resultingPeriods.add(periodToAdd);
        this.periods = Lists.newArrayList(resultingPeriods);
    }

    /**
     * @return a copy of this list of periods.
     */
    public List<Period> list() {
        // Returns a copy so callers cannot change the internal list.
        return Lists.newArrayList(periods);
    }

}
