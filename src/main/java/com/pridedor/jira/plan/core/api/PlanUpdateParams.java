package com.pridedor.jira.plan.core.api;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

/**
 * Mutable holder filled by chained with-methods; each setter returns this same instance.
 */
public class PlanUpdateParams {
    private Allocation allocation;
    private boolean isPartialUpdate;
    /**
     * Only meaningful together with a partial update, marking the old plan's span that changed.
     */
    private Pair<LocalDate, LocalDate> affectedPeriodOfOldPlan;

    public Allocation getAllocation() {
        return allocation;
    }

    public boolean isPartialUpdate() {
        return isPartialUpdate;
    }

    public Pair<LocalDate, LocalDate> getAffectedPeriodOfOldPlan() {
        return affectedPeriodOfOldPlan;
    }

    /**
     * @param allocation - The allocation to update
     * @return updated PlanUpdateParams instance
     */
    public PlanUpdateParams withAllocation(Allocation allocation) {
        this.allocation = allocation;
        return this;
    }

    /**
     * @param isPartialUpdate - Whether this is a partial update
     * @return updated PlanUpdateParams instance
     */
    public PlanUpdateParams withIsPartialUpdate(boolean isPartialUpdate) {
        this.isPartialUpdate = isPartialUpdate;
        return this;
    }
    /**
     * @param duration - Start and end date
     */
    public PlanUpdateParams withAffectedPeriodOfOldPlan(Pair<LocalDate, LocalDate> duration) {
        this.affectedPeriodOfOldPlan = duration;
        return this;
    }
}
