/*
 * Declares four validations for plan and allocation requests: three concern whether a user may
 * plan, and one checks the parameters of an allocation query. Each returns a Jira ErrorCollection
 * whose messages are keyed by field name.
 */
package com.pridedor.jira.plan.core.service.validators;

import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.rest.api.AllocationBean;
import com.pridedor.jira.plan.core.rest.api.PlanBean;
import com.pridedor.platform.api.user.TempoUser;

public interface PlanValidator {
    public ErrorCollection validateAllocationBeanAndPermission(AllocationBean bean, TempoUser user, Long folioId);

    public ErrorCollection validatePlanBeanAndPermission(PlanBean bean, TempoUser permissionsUser);

    public ErrorCollection validatePlanPermission(Allocation allocation, TempoUser user, Long folioId);
    
    public ErrorCollection validateGetAllocationsParams(String startDate, String endDate, String assignee, String planItem);
}
