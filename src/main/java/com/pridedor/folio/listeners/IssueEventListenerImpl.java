/*
 * Keeps the worked-hours cache and Folio allocations in step with issue events. The listener
 * registers with the EventPublisher in afterPropertiesSet and unregisters in destroy, so
 * onIssueEvent runs only in between. Worklog events invalidate the issue's cached hours for the
 * worklog's author. Deleted, moved and updated events invalidate them with no author. A deleted
 * issue also has its issue allocations in the Folio scope removed.
 */
package com.pridedor.folio.listeners;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.Issue;
import com.pridedor.folio.service.api.JIRAWorkedHoursProviderService;
import com.pridedor.jira.plan.core.ao.AOAllocationService;
import com.pridedor.jira.plan.core.api.PlanItemType;
import com.pridedor.jira.plan.core.api.ScopeType;

public class IssueEventListenerImpl implements IssueEventListener {

    private EventPublisher eventPublisher;
    private JIRAWorkedHoursProviderService workedHoursProviderService;
    private AOAllocationService aoAllocationService;

    public IssueEventListenerImpl(EventPublisher eventPublisher,
            JIRAWorkedHoursProviderService workedHoursProviderService,
            AOAllocationService aoAllocationService) {
        this.eventPublisher = eventPublisher;
        this.workedHoursProviderService = workedHoursProviderService;
        this.aoAllocationService = aoAllocationService;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        eventPublisher.register(this);
    }

    @Override
    public void destroy() throws Exception {
        eventPublisher.unregister(this);
    }

    @EventListener
    @Override
    public void onIssueEvent(IssueEvent issueEvent) {
        final Issue issue = issueEvent.getIssue();
        final Long eventTypeId = issueEvent.getEventTypeId();

        // Worklog created, updated or deleted: the author of the event's worklog is passed on, or
        // null when the event carries no worklog.
        if (eventTypeId.equals(EventType.ISSUE_WORKLOG_UPDATED_ID)
                || eventTypeId.equals(EventType.ISSUE_WORKLOG_DELETED_ID)
                || eventTypeId.equals(EventType.ISSUE_WORKLOGGED_ID)) {
            workedHoursProviderService.invalidateIssue(issue.getId(),
                    issueEvent.getWorklog() != null ? issueEvent.getWorklog().getAuthor() : null);
        } else if (eventTypeId.equals(EventType.ISSUE_DELETED_ID)
                || eventTypeId.equals(EventType.ISSUE_MOVED_ID)
                || eventTypeId.equals(EventType.ISSUE_UPDATED_ID)) {

            // Issue-level changes pass null as the author.
            workedHoursProviderService.invalidateIssue(issue.getId(), null);
        } else if (eventTypeId.equals(EventType.ISSUE_UPDATED_ID)) {
            if (workedHoursProviderService.labelsChanged(issue)) {
                workedHoursProviderService.invalidateIssue(issue.getId(), null);
            }
        }

        // Runs after the cache branch, so a deletion both invalidates cached hours and removes the
        // allocations for this issue id with PlanItemType.ISSUE and ScopeType.FOLIO.
        if (eventTypeId.equals(EventType.ISSUE_DELETED_ID)) { //todo: should it stay here?
            aoAllocationService.deleteAllocations(issue.getId(), PlanItemType.ISSUE, ScopeType.FOLIO);
        }
    }
}
