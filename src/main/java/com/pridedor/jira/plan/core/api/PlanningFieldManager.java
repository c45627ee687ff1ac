/*
 * Sets or clears an issue's iteration for a team, clears a team's iteration, updates an epic
 * status custom field value, and reindexes an issue.
 */
package com.pridedor.jira.plan.core.api;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.pridedor.platform.api.issue.TempoIssue;

public interface PlanningFieldManager {
    void setIssueIteration(TempoIssue issue, int teamId);

    void clearIssueIteration(TempoIssue issue);

    void clearIteration(int teamId);

    void updateEpicStatusCFValue(MutableIssue issue, String value);

    void reindexIssue(Issue issue);
}
