/*
 * Builds REST beans from domain data: an AllocationBean from one allocation plus a list of
 * allocations, and a PlanItemBean from an item id and type, with a PlanCoreRequestCache passed
 * through.
 */
package com.pridedor.jira.plan.core.api;

import com.pridedor.jira.plan.core.cache.PlanCoreRequestCache;
import com.pridedor.jira.plan.core.rest.api.AllocationBean;
import com.pridedor.jira.plan.core.rest.api.PlanItemBean;

import java.util.List;

public interface BeanFactory {

    AllocationBean createAllocationBean(Allocation allocation, List<Allocation> allocations);

    AllocationBean createAllocationBean(Allocation allocation, List<Allocation> allocations, PlanCoreRequestCache requestCache);

    PlanItemBean createPlanItemBean(long planItemId, PlanItemType planItemType, PlanCoreRequestCache requestCache);
}
