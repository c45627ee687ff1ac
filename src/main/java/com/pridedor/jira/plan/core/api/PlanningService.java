/*
 * Creates a plan, updates plans from PlanUpdateParams, or removes a single day from an allocation.
 */
package com.pridedor.jira.plan.core.api;

import java.util.List;

public interface PlanningService {
    Allocation createPlan(Allocation allocation);

    List<Allocation> updatePlan(PlanUpdateParams params);

    List<Allocation> removeSingleDayFromPlan(int allocationId, String day);
}
