/*
 * Declares how a plan's workflow record, keyed by integer plan id, is created, updated and read,
 * each result wrapped in a Jira ServiceOutcome carrying the PlanWorkflow or errors. Create and
 * update overloads accept users as either ApplicationUser or TempoUser.
 */
package com.pridedor.jira.plan.core.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.user.ApplicationUser;
import com.pridedor.platform.api.user.TempoUser;

@Deprecated
public interface WorkflowStatusService
{
    @Deprecated
    ServiceOutcome<PlanWorkflow> createPlanWorkflow(int planId, PlanWorkflowStatus initialPlanWorkflowStatus, ApplicationUser userKey, ApplicationUser reviewer);

    ServiceOutcome<PlanWorkflow> createPlanWorkflow(int planId, PlanWorkflowStatus initialPlanWorkflowStatus, TempoUser requesterUser, TempoUser reviewer);

    /**
     * Update takes the reviewer before the requester, the reverse of create's order.
     */
    @Deprecated
    ServiceOutcome<PlanWorkflow> updatePlanWorkflow(int planId, PlanWorkflowStatus planWorkflowStatus, ApplicationUser reviewer, ApplicationUser requester);

    @Deprecated
    ServiceOutcome<PlanWorkflow> updatePlanWorkflow(int planId, PlanWorkflowStatus planWorkflowStatus, TempoUser reviewer, TempoUser requester);

    @Deprecated
    ServiceOutcome<PlanWorkflow> getPlanWorkflow(int planId);
}
