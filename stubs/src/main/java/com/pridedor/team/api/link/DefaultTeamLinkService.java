// Replacement for the team add-on's TeamLinkService implementation: the seed teams' project links, resolved through the host's projects.
package com.pridedor.team.api.link;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.team.internal.TeamStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DefaultTeamLinkService implements TeamLinkService
{
    private final TeamStore store;
    private final ProjectManager projectManager;

    public DefaultTeamLinkService(TeamStore store, ProjectManager projectManager)
    {
        this.store = store;
        this.projectManager = projectManager;
    }

    @Override
    public ServiceOutcome<Collection<TeamLink>> getLinks(int teamId)
    {
        TeamStore.TeamData team = store.team(teamId);
        if (team == null)
        {
            return ServiceOutcomeImpl.error("No team with id " + teamId, ErrorCollection.Reason.NOT_FOUND);
        }
        List<TeamLink> links = new ArrayList<TeamLink>();
        for (String projectKey : team.linkedProjectKeys)
        {
            final Project project = projectManager.getProjectByCurrentKeyIgnoreCase(projectKey);
            if (project != null)
            {
                links.add(new TeamLink()
                {
                    @Override
                    public Type getScopeType()
                    {
                        return Type.project;
                    }

                    @Override
                    public long getScope()
                    {
                        return project.getId();
                    }
                });
            }
        }
        return ServiceOutcomeImpl.<Collection<TeamLink>>ok(links);
    }
}
