/*
 * Checks workflow requests for a plan allocation, hands storage to the allocation service and
 * wraps each result in a ServiceOutcome. The ApplicationUser overloads convert both users to
 * TempoUser and forward to the TempoUser overloads, so the create and update checks run through a
 * single path. Create and update first call validate, and any error returns an outcome carrying
 * the errors and a null value without reaching storage. Update and get turn a null from storage
 * into a translated "allocation not found" error on the "allocation" field.
 */
package com.pridedor.jira.plan.core.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.jira.plan.core.ao.AOAllocationService;
import com.pridedor.jira.plan.core.api.PlanWorkflow;
import com.pridedor.jira.plan.core.api.PlanWorkflowStatus;
import com.pridedor.jira.plan.core.api.WorkflowStatusService;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.jira.user.JiraUserUtils;

public class WorkflowStatusServiceImpl implements WorkflowStatusService {

    private final AOAllocationService aoAllocationService;
    /**
     * Used only to turn message keys into text when an allocation is not found.
     */
    private final I18nResources i18nResources;

    public WorkflowStatusServiceImpl(AOAllocationService aoAllocationService, I18nResources i18nResources) {
        this.aoAllocationService = aoAllocationService;
        this.i18nResources = i18nResources;
    }

    @Override
    @Deprecated
    public ServiceOutcome<PlanWorkflow> createPlanWorkflow(int allocationId, PlanWorkflowStatus planWorkflowStatus, ApplicationUser requester, ApplicationUser reviewer) {
        // Both users are converted before forwarding, and validate then checks the converted
        // values.
        return createPlanWorkflow(allocationId, planWorkflowStatus, JiraUserUtils.toTempoUser(requester), JiraUserUtils.toTempoUser(reviewer));
    }

    @Override
    public ServiceOutcome<PlanWorkflow> createPlanWorkflow(int allocationId, PlanWorkflowStatus planWorkflowStatus, TempoUser requester, TempoUser reviewer) {
        // Both checks always run, so a call with a null reviewer and a null status reports two
        // errors, one under "user" and one under "status".
        final ErrorCollection errors = validate(planWorkflowStatus, requester, reviewer);
        if (errors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errors, null);
        }
        // Reached only when both users are non-null, so getKey can be called on each.
        return ServiceOutcomeImpl.ok(
                aoAllocationService.createPlanWorkflow(
                        allocationId, planWorkflowStatus,
                        requester.getKey(),
                        reviewer.getKey()));
    }

    @Override
    @Deprecated
    public ServiceOutcome<PlanWorkflow> updatePlanWorkflow(int allocationId, PlanWorkflowStatus planWorkflowStatus, ApplicationUser requester, ApplicationUser reviewer) {
        return updatePlanWorkflow(allocationId, planWorkflowStatus, JiraUserUtils.toTempoUser(requester), JiraUserUtils.toTempoUser(reviewer));
    }

    @Override
    @Deprecated
    public ServiceOutcome<PlanWorkflow> updatePlanWorkflow(int allocationId, PlanWorkflowStatus planWorkflowStatus, TempoUser requester, TempoUser reviewer) {
        final ErrorCollection errors = validate(planWorkflowStatus, requester, reviewer);
        if (errors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errors, null);
        }
        final PlanWorkflow returnedValue = aoAllocationService.updatePlanWorkflow(allocationId, planWorkflowStatus, requester.getKey(), reviewer.getKey());
        // A null from the allocation service is read as no allocation existing for the given id.
        if (returnedValue == null) {
            return getErrorServiceOutcome("allocation", "tempo-planning-api.allocation.not.found");
        }
        return ServiceOutcomeImpl.ok(returnedValue);
    }

    @Override
    @Deprecated
    public ServiceOutcome<PlanWorkflow> getPlanWorkflow(int allocationId) {
        // Reads straight from storage with no validation, since only the id is given.
        PlanWorkflow planWorkflow = aoAllocationService.getPlanWorkflow(allocationId);
        if (planWorkflow == null) {
            return getErrorServiceOutcome("allocation", "tempo-planning-api.allocation.not.found");
        }
        return ServiceOutcomeImpl.ok(planWorkflow);
    }

    /**
     * Collects every problem instead of stopping at the first, and an empty collection means the
     * inputs pass.
     */
    private ErrorCollection validate(PlanWorkflowStatus planWorkflowStatus, TempoUser requester, TempoUser reviewer) {
        final ErrorCollection errors = new SimpleErrorCollection();
        if (requester == null || reviewer == null) {
            errors.addError("user", "tempo-planning-api.workflow.error.emptyRequesterOrReviewer");
        }
        if (planWorkflowStatus == null) {
            errors.addError("status", "tempo-planning-api.workflow.error.empty.status");
        }
        return errors;
    }

    /**
     * Builds an outcome with one error whose message is the translated text of the key and whose
     * value is null, the same shape as a validation failure.
     */
    private ServiceOutcome<PlanWorkflow> getErrorServiceOutcome(String field, String i18nKey) {
        final ErrorCollection error = new SimpleErrorCollection();
        error.addError(field, i18nResources.getText(i18nKey));
        return ServiceOutcomeImpl.from(error, null);
    }
}
