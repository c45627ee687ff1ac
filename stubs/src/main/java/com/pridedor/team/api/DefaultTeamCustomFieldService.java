// Replacement for the team add-on's TeamCustomFieldService implementation: each issue's Team value, in memory.
package com.pridedor.team.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.team.internal.TeamStore;

public class DefaultTeamCustomFieldService implements TeamCustomFieldService
{
    private final TeamStore store;

    public DefaultTeamCustomFieldService(TeamStore store)
    {
        this.store = store;
    }

    @Override
    public ServiceOutcome<Integer> updateTeamCFValue(Issue issue, int teamId)
    {
        if (issue == null || issue.getId() == null)
        {
            return ServiceOutcomeImpl.error("An issue is needed", ErrorCollection.Reason.VALIDATION_FAILED);
        }
        if (store.team(teamId) == null)
        {
            return ServiceOutcomeImpl.error("No team with id " + teamId, ErrorCollection.Reason.NOT_FOUND);
        }
        store.setIssueTeam(issue.getId(), teamId);
        return ServiceOutcomeImpl.ok(teamId);
    }
}
