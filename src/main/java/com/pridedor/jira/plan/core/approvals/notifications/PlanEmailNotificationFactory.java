/*
 * Contract for turning each kind of approval event into an email notification; the listener picks
 * the method that matches the event type. The plan-change method accepts any approval event, not
 * only plan-change events.
 */
package com.pridedor.jira.plan.core.approvals.notifications;

import com.pridedor.jira.plan.core.approvals.events.PlanApprovalDeleteEvent;
import com.pridedor.jira.plan.core.approvals.events.PlanApprovalEvent;
import com.pridedor.jira.plan.core.approvals.events.PlanApprovalPlanDeleteEvent;
import com.pridedor.platform.api.notifications.EmailNotification;

public interface PlanEmailNotificationFactory {
    EmailNotification createFromPlanApprovalEvent(PlanApprovalEvent event);

    EmailNotification createFromPlanApprovalDeleteEvent(PlanApprovalDeleteEvent event);

    EmailNotification createFromPlanApprovalDeletePlanEvent(PlanApprovalPlanDeleteEvent event);

    EmailNotification createFromPlanApprovalPlanChangeEvent(PlanApprovalEvent event);
}
