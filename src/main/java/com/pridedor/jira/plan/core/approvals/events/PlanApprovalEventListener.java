/*
 * Receives approval events from the event publisher and, for each one, logs it, builds an email
 * through the notification factory and hands it to the notification manager. The bean registers
 * itself once Spring has built it and unregisters when Spring destroys it, so the handlers fire
 * only while the bean is alive. Dispatch goes by the event's concrete type: create and update
 * events share one factory path, while delete, plan-delete and plan-change events each use their
 * own content builder.
 */
package com.pridedor.jira.plan.core.approvals.events;

import com.atlassian.event.api.EventListener;
import com.pridedor.jira.plan.core.approvals.notifications.PlanEmailNotificationFactory;
import com.pridedor.platform.api.event.EventPublisher;
import com.pridedor.platform.api.notifications.NotificationManager;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PlanApprovalEventListener implements InitializingBean, DisposableBean {
    private final EventPublisher eventPublisher;
    private final NotificationManager notificationManager;
    private final PlanEmailNotificationFactory planEmailNotificationFactory;

    private static final Logger logger = Logger.getLogger(PlanApprovalEventListener.class);

    @Autowired
    public PlanApprovalEventListener(EventPublisher eventPublisher, NotificationManager notificationManager, PlanEmailNotificationFactory planEmailNotificationFactory) {
        this.eventPublisher = eventPublisher;
        this.notificationManager = notificationManager;
        this.planEmailNotificationFactory = planEmailNotificationFactory;
    }

    @Override
    public void destroy() throws Exception {
        // Unregistering stops the publisher from calling a bean that Spring is tearing down.
        eventPublisher.unregister(this);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Runs after Spring has finished building the bean; without this registration none of the
        // handlers below is ever called.
        eventPublisher.register(this);
    }

    @EventListener
    public void onApprovalEvent(PlanApprovalCreateEvent event) {
        logger.info("Plan approval Create event sent: " + event);
        notificationManager.sendEmailNotification(planEmailNotificationFactory.createFromPlanApprovalEvent(event));
    }

    @EventListener
    public void onApprovalEvent(PlanApprovalUpdateEvent event) {
        logger.info("Plan approval Update event sent: " + event);
        notificationManager.sendEmailNotification(planEmailNotificationFactory.createFromPlanApprovalEvent(event));
    }

    @EventListener
    public void onApprovalEvent(PlanApprovalDeleteEvent event) {
        logger.info("Plan approval Delete event sent: " + event);
        // Delete events get content whose activity is fixed to deleted, whatever the approval's
        // status is.
        notificationManager.sendEmailNotification(planEmailNotificationFactory.createFromPlanApprovalDeleteEvent(event));
    }

    @EventListener
    public void onApprovalEvent(PlanApprovalPlanDeleteEvent event) {
        logger.info("Plan approval Plan Delete event sent: " + event);
        notificationManager.sendEmailNotification(planEmailNotificationFactory.createFromPlanApprovalDeletePlanEvent(event));
    }

    @EventListener
    public void onApprovalEvent(PlanApprovalPlanChangeEvent event) {
        logger.info("Plan approval Plan Update event sent: " + event);
        notificationManager.sendEmailNotification(planEmailNotificationFactory.createFromPlanApprovalPlanChangeEvent(event));
    }
}
