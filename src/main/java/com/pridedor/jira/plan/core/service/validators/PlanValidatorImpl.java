/*
 * Validates plan and allocation input as a Spring component. Most public methods first check the
 * input's shape and collect localized messages keyed by field name. Only if that passes do they
 * hand off to a shared permission check. That check copies the planner permission service's
 * verdict for the scope. It drops a failure only when the user is the assignee, the plan item type
 * is known, and the service lets them plan their own time on that item.
 */
package com.pridedor.jira.plan.core.service.validators;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.api.BeanFactory;
import com.pridedor.jira.plan.core.api.PlanItemType;
import com.pridedor.jira.plan.core.api.PlannerPermissionService;
import com.pridedor.jira.plan.core.api.ScopeType;
import com.pridedor.jira.plan.core.rest.api.AllocationBean;
import com.pridedor.jira.plan.core.rest.api.PlanBean;
import com.pridedor.jira.plan.core.util.IsoDateParserHelper;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.TempoUser;

import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PlanValidatorImpl implements PlanValidator {
    @Autowired
    private I18nResources i18nResources;
    @Autowired
    private PlannerPermissionService plannerPermissionService;
    @Autowired
    private BeanFactory beanFactory;

    /**
     * Checks stop at the first missing part: the bean, then the scope, then the assignee. So at
     * most one input error is returned, and the permission check runs only when all three are
     * present.
     */
    @Override
    public ErrorCollection validateAllocationBeanAndPermission(AllocationBean bean, TempoUser user, Long folioId) {
        ErrorCollection errorCollection = new SimpleErrorCollection();
        if (bean == null) {
            errorCollection.addError("allocationBean", getText("tempo-planning-api.allocation.bean.null"));
            return errorCollection;
        }
        AllocationBean.IdTypePairBean scope = bean.getScope();
        if (scope == null) {
            errorCollection.addError("scope", getText("tempo-planning-api.plan.allocation.error.scope.type"));
            return errorCollection;
        }
        if (bean.getAssignee() == null) {
            errorCollection.addError("assignee", getText("tempo-planning-api.plan.allocation.error.assignee.key"));
            return errorCollection;
        }
        // The assignee is required. The plan item may be null, which becomes id 0
        // with no type.
        return validatePlanPermission(bean, user, folioId);
    }

    /**
     * Unlike the allocation check, these field checks accumulate. Period errors from isValidPeriod
     * start the collection, and assignee, start time and plan item type errors are added to it.
     * The permission service is consulted only when none were found.
     */
    @Override
    public ErrorCollection validatePlanBeanAndPermission(PlanBean bean, TempoUser user) {
        ErrorCollection errorCollection = new SimpleErrorCollection();
        if (bean == null) {
            errorCollection.addError("plannBean", getText("tempo-planning-api.null.input"));
            return errorCollection;
        }
        errorCollection = isValidPeriod(bean.getStart(), bean.getEnd());
        if (StringUtils.isBlank(bean.getAssigneeKey()))
            errorCollection.addError("assignee", getText("tempo-planning-api.plan.allocation.error.assignee.key"));
        if (!isValidStartTime(bean.getStartTime()))
            errorCollection.addError("startTime", getText("tempo-planning-api.plan.allocation.error.start.time"));
        if (bean.getPlanItemType() == null)
            errorCollection.addError("planItem", getText("tempo-planning-api.plan.allocation.error.plan.item.type"));
        if (errorCollection.hasAnyErrors())
            return errorCollection;

        // Plan beans carry no scope. ScopeType.NONE is passed with the plan item id in the scope
        // id slot and no folio id.
        return validatePlanPermission(ScopeType.NONE, bean.getPlanItemId(), user, bean.getAssigneeKey(),
                bean.getPlanItemId(), bean.getPlanItemType(), null);
    }

    /**
     * Runs only the permission check; the allocation must be non-null because it is dereferenced
     * at once.
     */
    @Override
    public ErrorCollection validatePlanPermission(Allocation allocation, TempoUser user, Long folioId) {
        return validatePlanPermission(allocation.getScopeType(), allocation.getScopeId(), user,
                allocation.getAssigneeKey(), allocation.getPlanItemId(), allocation.getPlanItemType(), folioId);
    }

    /**
     * Only the period is required. The assignee and plan item filters may be blank, but a
     * non-blank value must map to a known AssigneeType or PlanItemType. No permission check is
     * made.
     */
    @Override
    public ErrorCollection validateGetAllocationsParams(String startDate, String endDate, String assignee, String planItem) {
        ErrorCollection errorCollection = isValidPeriod(startDate, endDate);
        if (StringUtils.isNotBlank(assignee) && AssigneeType.fromString(assignee) == null)
            errorCollection.addError("assignee", getText("tempo-planning-api.plan.allocation.error.assignee.type"));
        if (StringUtils.isNotBlank(planItem) && PlanItemType.fromString(planItem) == null)
            errorCollection.addError("planItem", getText("tempo-planning-api.plan.allocation.error.plan.item.type"));
        return errorCollection;
    }

    /**
     * Each date is parsed on its own, so a bad start and a bad end are both reported.
     */
    private ErrorCollection isValidPeriod(String startDate, String endDate) {
        ErrorCollection errorCollection = new SimpleErrorCollection();
        LocalDate start = null;
        LocalDate end = null;
        if (IsoDateParserHelper.isDateStringParsable(startDate))
            start = new LocalDate(startDate);
        else
            errorCollection.addError("startDate", getText("tempo-planning-api.illegal.start"));
        if (IsoDateParserHelper.isDateStringParsable(endDate))
            end = new LocalDate(endDate).plusDays(1); // exclusive end, so a single-day period is valid
        else
            errorCollection.addError("endDate", getText("tempo-planning-api.illegal.end"));
        // Runs only when both dates parsed. Example: equal start and end dates move end one day
        // later, so start is before it and the period passes. An end one day before start becomes
        // equal to start and fails here.
        if (start != null && end != null && !start.isBefore(end))
            errorCollection.addError("duration", getText("tempo-planning-api.start.must.be.before.end"));
        return errorCollection;
    }

    /**
     * A null start time is allowed. Any other value must parse as 24-hour HH:mm. A mismatch or an
     * out-of-range field such as hour 25 throws IllegalArgumentException, so an empty string is
     * rejected.
     */
    private boolean isValidStartTime(String startTime) {
        if (startTime != null) {
            try {
                LocalTime.parse(startTime, DateTimeFormat.forPattern("HH:mm"));
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        return true;
    }

    private ErrorCollection validatePlanPermission(AllocationBean bean, TempoUser user, Long folioId) {
        AllocationBean.IdTypePairBean scope = bean.getScope();
        ScopeType scopeType = ScopeType.fromString(scope.getType());
        // Callers have already checked scope and assignee for null. A missing plan item gives id 0
        // and a null type, which rules out the own-time exception.
        long planItemId = bean.getPlanItem() != null ? bean.getPlanItem().getId() : 0;
        PlanItemType planItemType = bean.getPlanItem() != null ? bean.getPlanItem().getType() : null;
        return validatePlanPermission(scopeType, scope.getId(), user, bean.getAssignee().getKey(), planItemId,
                planItemType, folioId);
    }

    private ErrorCollection validatePlanPermission(ScopeType scopeType, long scopeId, TempoUser user,
            String assigneeKey, long planItemId, PlanItemType planItemType, Long folioId) {
        ErrorCollection errorCollection = new SimpleErrorCollection();
        errorCollection.addErrorCollection(plannerPermissionService.validatePlanPermission(scopeType, scopeId, user, folioId));
        // A failed scope check is forgiven when the user is the assignee, the plan item type is
        // known, and the user may plan their own time on that item. In that case all scope errors
        // are dropped and an empty collection is returned.
        if (errorCollection.hasAnyErrors() && user != null && user.getUsername().equals(assigneeKey) && planItemType != null) {
            boolean canPlanOnSelf = plannerPermissionService.userCanPlanOwnTime(
                    beanFactory.createPlanItemBean(planItemId, planItemType),
                    user);
            if (canPlanOnSelf)
                return new SimpleErrorCollection();
        }
        return errorCollection;
    }

    private String getText(String i18nString) {
        return i18nResources.getText(i18nString);
    }
}
