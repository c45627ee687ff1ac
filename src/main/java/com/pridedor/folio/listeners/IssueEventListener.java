package com.pridedor.folio.listeners;

import com.atlassian.event.api.EventListener;
import com.atlassian.jira.event.issue.IssueEvent;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Listen to Issue events to invalidate the cached issue worked hours
 * and remove allocations of deleted issues.
 * 
 */
public interface IssueEventListener extends InitializingBean, DisposableBean {

    /**
     * Called for every IssueEvent. The implementation filters by event type id.
     */
    @EventListener
    void onIssueEvent(IssueEvent issueEvent);
}
