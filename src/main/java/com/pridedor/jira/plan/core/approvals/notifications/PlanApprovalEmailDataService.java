/*
 * Gathers everything an approval email needs: it picks the template from the approval status,
 * builds the content map the template renders, and resolves the recipient. createContent reads the
 * event's allocation, loading it by the approval's allocation id when the event has none, and
 * fills in dates, hours, user names, a link and plan item info. addTitleInfo then derives the
 * title and subtitle from the activity and actor entries. The delete, plan-delete and plan-change
 * builders call createContent, overwrite the activity and run addTitleInfo again so the titles
 * match the new activity.
 */
package com.pridedor.jira.plan.core.approvals.notifications;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;
import com.google.common.primitives.Ints;
import com.opensymphony.util.TextUtils;
import com.pridedor.core.notifications.NotificationTemplate;
import com.pridedor.core.notifications.NotificationTemplateFactory;
import com.pridedor.core.utils.TempoDurationFormatter;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AllocationService;
import com.pridedor.jira.plan.core.api.PlanWorkflowStatus;
import com.pridedor.jira.plan.core.api.RecurrenceRule;
import com.pridedor.jira.plan.core.approvals.PlanApproval;
import com.pridedor.jira.plan.core.approvals.events.PlanApprovalDeleteEvent;
import com.pridedor.jira.plan.core.approvals.events.PlanApprovalEvent;
import com.pridedor.jira.plan.core.approvals.events.PlanApprovalPlanDeleteEvent;
import com.pridedor.jira.plan.core.cache.PlanCoreRequestCache;
import com.pridedor.jira.plan.core.service.PlannerUrlService;
import com.pridedor.jira.plan.core.util.PlanItemHelper;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.api.user.UserRepository;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PlanApprovalEmailDataService {

    private final UserRepository userRepository;
    private final I18nResources resources;
    private final NotificationTemplateFactory notificationTemplateFactory;
    private final AllocationService allocationService;
    private final PlanItemHelper planItemHelper;
    private final PlannerUrlService urlService;
    private final UserAuthenticationContext authContext;

    /**
     * Map key shared by the content builders and addTitleInfo; its value decides which title texts
     * are used.
     */
    private static final String ACTIVITY = "activity";


    @Autowired
    public PlanApprovalEmailDataService(
            final UserRepository userRepository,
            final I18nResources resources,
            final NotificationTemplateFactory notificationTemplateFactory,
            final AllocationService allocationService,
            final PlanItemHelper planItemHelper,
            final PlannerUrlService urlService,
            final UserAuthenticationContext authContext
    ) {
        this.userRepository = userRepository;
        this.resources = resources;
        this.notificationTemplateFactory = notificationTemplateFactory;
        this.allocationService = allocationService;
        this.planItemHelper = planItemHelper;
        this.urlService = urlService;
        this.authContext = authContext;
    }

    /**
     * Created and requested share the request template; any other status throws
     * IllegalArgumentException, and a null status fails at the enum switch.
     */
    NotificationTemplate getNotificationTemplate(PlanWorkflowStatus status) {
        switch (status) {
            case CREATED:
                return notificationTemplateFactory.forPlannerRequest();
            case REQUESTED:
                return notificationTemplateFactory.forPlannerRequest();
            case REJECTED:
                return notificationTemplateFactory.forPlannerReject();
            case APPROVED:
                return notificationTemplateFactory.forPlannerApprove();
            default:
                throw new IllegalArgumentException("No known approval type found.");
        }
    }

    /**
     * Overwrites the activity that createContent set with deleted and recomputes the titles;
     * unlike the plan builders, it sets no receiverType.
     */
    Map<String, Object> createDeleteNotificationContent(PlanApprovalDeleteEvent event) {
        Map<String, Object> context = createContent(event);
        context.put(ACTIVITY, "deleted");
        addTitleInfo(context);
        return context;
    }

    Map<String, Object> createPlanChangeNotificationContent(PlanApprovalEvent event) {
        Map<String, Object> context = createContent(event);
        context.put(ACTIVITY, "planChanged");
        // receiverType has to be in the map before addTitleInfo runs, because it reads this entry
        // to choose the reviewer or actor subtitle.
        context.put("receiverType", event.getReceiver().getType().getValue());
        addTitleInfo(context);
        return context;
    }

    Map<String, Object> createPlanDeleteNotificationContent(PlanApprovalPlanDeleteEvent event) {
        Map<String, Object> context = createContent(event);
        context.put(ACTIVITY, "planDeleted");
        context.put("receiverType", event.getReceiver().getType().getValue());
        addTitleInfo(context);
        return context;
    }

    Map<String, Object> createContent(PlanApprovalEvent event) {
        // The approval must also be present: its status and reviewer are always read, and its
        // allocation id is read when the event has no allocation.
        if (event == null) {
            throw new IllegalArgumentException("Event can't be null.");
        }
        PlanApproval approval = event.getApproval();
        Allocation allocation = event.getAllocation();
        // When an event arrives without an allocation, the allocation is loaded by the approval's
        // allocation id and the service's returned value is used as is.
        if (allocation == null) {
            allocation = allocationService.getAllocation(approval.getAllocationId()).getReturnedValue();
        }
        HashMap<String, Object> context = Maps.newHashMap();

        // Allocations without a rule count as never repeating, so the repeat entry and repeatValue
        // still get a value.
        RecurrenceRule rule = (allocation.getRule() != null)
                ? allocation.getRule()
                : RecurrenceRule.NEVER;

        context.put("i18n", resources);
        context.put("description", TextUtils.htmlEncode(allocation.getDescription()));
        context.put("comment", TextUtils.htmlEncode(event.getComment()));
        context.put(ACTIVITY, approval.getStatus().getValue());
        context.put("dateFrom", getDayFormatted(allocation.getStartDate()));
        // End dates are exclusive, so dateTo shows the day before: for a plan whose end value is
        // the 6th, dateTo shows the 5th.
        context.put("dateTo", getPreviousDayFormatted(allocation.getEndDate()));
        context.put("dateDuration", formatDateDuration(allocation));
        context.put("repeat", rule.getValue().toLowerCase());
        // The recurrence end is shown one day earlier as text, while the raw date is kept under
        // repeatUntilDateObject; a null end gives an empty string.
        context.put("dateUntil", getPreviousDayFormatted(allocation.getRecurrenceEndDate()));
        context.put("repeatUntilDateObject", allocation.getRecurrenceEndDate());

        // Planned seconds come from the allocation service, using a new cache made for this call
        // only, and are then formatted as hours.
        long allocatedSeconds = allocationService.getAllocatedSeconds(allocation, new PlanCoreRequestCache());
        context.put("plannedHours", TempoDurationFormatter.fromSeconds(allocatedSeconds));
        context.put("plannedFor", getUserDisplayName(allocation.getAssigneeKey()));
        // The actor is the user currently signed in, not the event's receiver or the approval's
        // reviewer.
        context.put("actor", TextUtils.htmlEncode(authContext.getAuthenticatedUser().getDisplayName()));
        context.put("reviewer", getUserDisplayName(approval.getReviewerKey()));
        context.put("planCreatedBy", getUserDisplayName(allocation.getCreatedBy()));
        context.put("planUpdatedBy", getUserDisplayName(allocation.getUpdatedBy()));
        context.put("URL", getPlannerUrl(allocation));
        context.put("planId", allocation.getId());
        context.put("repeatValue", getRepeatValue(rule));
        context.put("isSingleDay", allocation.isSingleDayAllocation());
        // Multi-day plans also carry hours per day and the non-working-days flag; in single-day
        // emails these keys are absent.
        if (!allocation.isSingleDayAllocation()) {
            context.put("includeNonWorkingDays", allocation.isIncludeNonWorkingDays());
            context.put("hoursPerDay", TempoDurationFormatter.fromSeconds(allocation.getSecondsPerDay()));
        }
        // Titles are added last because addTitleInfo reads the actor and activity entries set
        // above.
        addPlanItemInfo(context, allocation);
        addTitleInfo(context);
        // The current time in milliseconds, so emails built in different milliseconds get
        // different values.
        context.put("randomKey", System.currentTimeMillis());
        return context;
    }

    /**
     * A single-day plan shows one full date; other plans show the start without its year and the
     * last included day with its year, so a start on the 3rd with an end value on the 6th shows
     * "03 <month> - 05 <month> <year>".
     */
    private String formatDateDuration(Allocation allocation) {
        if(allocation.isSingleDayAllocation()) {
            return allocation.getStartDate().toString("dd MMM yyyy");
        } else {
            return allocation.getStartDate().toString("dd MMM") + " - " +
                    allocation.getEndDate().minusDays(1).toString("dd MMM yyyy");
        }
    }

    /**
     * Maps the rule to a localized repeat phrase; NEVER and any rule not listed fall back to the
     * never text.
     */
    private String getRepeatValue(RecurrenceRule rule) {
        switch (rule) {
            case WEEKLY:
                return resources.getText("tempo-planning-api.notification.approval.email.body.repeat.weekly");
            case BIWEEKLY:
                return resources.getText("tempo-planning-api.notification.approval.email.body.repeat.bi-weekly");
            case MONTHLY:
                return resources.getText("tempo-planning-api.notification.approval.email.body.repeat.monthly");
            default:
                return resources.getText("tempo-planning-api.notification.approval.email.body.repeat.never");
        }

    }

    /**
     * Puts the localized label for the plan item type and the HTML-encoded item title into the
     * map; issues and epics share the issue title lookup, and an unknown type throws.
     */
    @VisibleForTesting
    void addPlanItemInfo(Map<String, Object> context, Allocation allocation) {
        String title;
        String planTypeLabel;
        long planItemId = allocation.getPlanItemId();
        switch(allocation.getPlanItemType()) {
            case ISSUE:
                title = planItemHelper.getIssueTitle(planItemId);
                planTypeLabel = resources.getText("tp.planitem.issue");
                break;
            case EPIC:
                title = planItemHelper.getIssueTitle(planItemId);
                planTypeLabel = resources.getText("tp.planitem.epic");
                break;
            case PROJECT:
                title = planItemHelper.getProjectTitle(planItemId);
                planTypeLabel = resources.getText("tp.planitem.project");
                break;
            case COMPONENT:
                title = planItemHelper.getComponentTitle(planItemId);
                planTypeLabel = resources.getText("tp.planitem.component");
                break;
            case VERSION:
                title = planItemHelper.getVersionTitle(planItemId);
                planTypeLabel = resources.getText("tp.planitem.version");
                break;
            case SPRINT:
                // Sprint ids are narrowed to int with a checked cast, which throws
                // IllegalArgumentException when the id is outside the int range.
                title = planItemHelper.getSprintTitle(Ints.checkedCast(planItemId));
                planTypeLabel = resources.getText("tp.planitem.sprint");
                break;
            default:
                throw new IllegalArgumentException("Unrecognized plan item type.");

        }

        context.put("title", TextUtils.htmlEncode(title));
        context.put("planTypeLabel", planTypeLabel);
    }

    private String getPlannerUrl(Allocation allocation) {
        // The link covers the days from the start up to the last included day, one before the
        // exclusive end, for the assignee.
        return urlService.getPlanUrl(allocation.getStartDate(),allocation.getEndDate().minusDays(1),allocation.getAssigneeKey());
    }

    /**
     * A null date gives an empty string so the template still gets a value; otherwise the date is
     * formatted with the URL date format.
     */
    private String getDayFormatted(LocalDate date) {
        if (date == null) {
            return "";
        }

        return date.toString(urlService.getUrlDateFormat());
    }

    /**
     * Formats the day before the given date, turning an exclusive end into the last included day;
     * a null date gives an empty string.
     */
    private String getPreviousDayFormatted(LocalDate date) {
        if (date == null) {
            return "";
        }

        return date.minusDays(1).toString(urlService.getUrlDateFormat());
    }

    /**
     * Users are looked up even when unknown; a null result becomes a localized not-found text, and
     * whichever name results is HTML-encoded.
     */
    private String getUserDisplayName(String userKey) {
        TempoUser user = userRepository.getUserByKeyEvenWhenUnknown(userKey);
        String name = (user == null)
                ? resources.getText("tempo-core.admin.holiday.scheme.service.user.not.found")
                : user.getDisplayName();
        return TextUtils.htmlEncode(name);
    }

    /**
     * Requires the actor and activity entries to be in the map already, as createContent provides;
     * it sets messageTitle and messageSubTitle, and each subtitle text is given the actor's name.
     */
    private void addTitleInfo(Map<String, Object> context) {
        String messageSubTitle;
        String messageTitle;
        String actor = context.get("actor").toString();
        switch (context.get(ACTIVITY).toString()) {
            case "created":
                messageTitle = resources.getText("tempo.email.planning.workflow.notification.title1.created");
                messageSubTitle = resources.getText("tempo-planning-api.notification.approval.email.body.requested", actor);
                break;
            case "rejected":
                messageTitle = resources.getText("tempo.email.planning.workflow.notification.title1.rejected");
                messageSubTitle = resources.getText("tempo-planning-api.notification.approval.email.body.rejected", actor);
                break;
            case "approved":
                messageTitle = resources.getText("tempo.email.planning.workflow.notification.title1.approved");
                messageSubTitle = resources.getText("tempo-planning-api.notification.approval.email.body.approved", actor);
                break;
            case "deleted":
                messageTitle = resources.getText("tempo.email.planning.workflow.notification.title1.deleted");
                messageSubTitle = resources.getText("tempo-planning-api.notification.approval.email.body.deleted", actor);
                break;
            // For plan deletes and plan changes, receiverType decides between the reviewer and
            // actor wording; any other value, or no value, gives the actor text.
            case "planDeleted":
                messageTitle = resources.getText("tempo.email.planning.workflow.notification.title1.plan_deleted");
                if (context.get("receiverType") == "reviewer") {
                    messageSubTitle = resources.getText("tempo-planning-api.notification.approval.email.body.deleted.plan.to.reviewer", actor);
                } else {
                    messageSubTitle = resources.getText("tempo-planning-api.notification.approval.email.body.deleted.plan.to.actor", actor);
                }
                break;
            case "planChanged":
                messageTitle = resources.getText("tempo.email.planning.workflow.notification.title1.plan_changed");
                if (context.get("receiverType") == "reviewer") {
                    messageSubTitle = resources.getText("tempo-planning-api.notification.approval.email.body.changed.plan.to.reviewer", actor);
                } else {
                    messageSubTitle = resources.getText("tempo-planning-api.notification.approval.email.body.changed.plan.to.actor", actor);
                }
                break;
            // Requested and any unrecognized activity share the request texts.
            case "requested":
            default:
                messageTitle = resources.getText("tempo.email.planning.workflow.notification.title1.requested");
                messageSubTitle = resources.getText("tempo-planning-api.notification.approval.email.body.requested", actor);
        }

        context.put("messageTitle", messageTitle);
        context.put("messageSubTitle", messageSubTitle);
    }

    /**
     * A blank key throws; an unknown key returns null instead of failing, which leaves the caller
     * to deal with a missing recipient.
     */
    TempoUser getRecipient(String receiverKey) {
        if (StringUtils.isBlank(receiverKey)) {
            throw new IllegalArgumentException("receiverKey cannot be empty.");
        }

        TempoUser user = userRepository.getUserByKey(receiverKey);

        if (user == null) {
            return null;
        }

        return user;
    }
}
