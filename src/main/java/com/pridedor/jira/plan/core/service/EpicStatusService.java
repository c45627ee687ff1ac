/*
 * Contract for setting an epic's status value on a Jira issue.
 */
package com.pridedor.jira.plan.core.service;

import com.atlassian.jira.bc.ServiceOutcome;

public interface EpicStatusService {

    ServiceOutcome<String> changeEpicStatus(String jiraIssueId, String newStatus);
}
