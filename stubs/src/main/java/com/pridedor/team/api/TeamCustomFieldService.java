// Replacement for the team add-on's TeamCustomFieldService: the Team field value of issues, in memory.
package com.pridedor.team.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.issue.Issue;

public interface TeamCustomFieldService
{
    ServiceOutcome<Integer> updateTeamCFValue(Issue issue, int teamId);
}
