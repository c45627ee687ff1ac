/*
 * Builds each email notification from three parts supplied by the data service: a template chosen
 * by the approval's status, a content map and the recipient user resolved from the receiver key.
 * The four methods differ only in which content builder they call. So the template always follows
 * the approval's status, even for delete and plan events, whose activity text in the content is
 * overwritten.
 */
package com.pridedor.jira.plan.core.approvals.notifications;

import com.pridedor.core.notifications.TempoEmailNotification;
import com.pridedor.jira.plan.core.approvals.events.PlanApprovalDeleteEvent;
import com.pridedor.jira.plan.core.approvals.events.PlanApprovalEvent;
import com.pridedor.jira.plan.core.approvals.events.PlanApprovalPlanDeleteEvent;
import com.pridedor.platform.api.notifications.EmailNotification;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PlanEmailNotificationFactoryImpl implements PlanEmailNotificationFactory {
    private PlanApprovalEmailDataService planApprovalEmailDataService;

    @Autowired
    public PlanEmailNotificationFactoryImpl(PlanApprovalEmailDataService planApprovalEmailDataService) {
        this.planApprovalEmailDataService = planApprovalEmailDataService;
    }

    @Override
    public EmailNotification createFromPlanApprovalEvent(PlanApprovalEvent event) {
        // Arguments are evaluated left to right, so the template lookup runs first and throws for
        // statuses other than created, requested, rejected or approved before any content is
        // built. A blank receiver key also throws, while an unknown key yields a null recipient.
        return new TempoEmailNotification(
                planApprovalEmailDataService.getNotificationTemplate(event.getApprovalStatus()),
                planApprovalEmailDataService.createContent(event),
                planApprovalEmailDataService.getRecipient(event.getReceiver().getKey()));
    }

    @Override
    public EmailNotification createFromPlanApprovalDeleteEvent(PlanApprovalDeleteEvent event) {
        return new TempoEmailNotification(
                planApprovalEmailDataService.getNotificationTemplate(event.getApprovalStatus()),
                planApprovalEmailDataService.createDeleteNotificationContent(event),
                planApprovalEmailDataService.getRecipient(event.getReceiver().getKey()));
    }

    @Override
    public EmailNotification createFromPlanApprovalDeletePlanEvent(PlanApprovalPlanDeleteEvent event) {
        // Plan-delete content adds the receiver type, which switches the wording of the subtitle.
        return new TempoEmailNotification(
                planApprovalEmailDataService.getNotificationTemplate(event.getApprovalStatus()),
                planApprovalEmailDataService.createPlanDeleteNotificationContent(event),
                planApprovalEmailDataService.getRecipient(event.getReceiver().getKey()));
    }

    @Override
    public EmailNotification createFromPlanApprovalPlanChangeEvent(PlanApprovalEvent event) {
        return new TempoEmailNotification(
                planApprovalEmailDataService.getNotificationTemplate(event.getApprovalStatus()),
                planApprovalEmailDataService.createPlanChangeNotificationContent(event),
                planApprovalEmailDataService.getRecipient(event.getReceiver().getKey()));
    }
}
