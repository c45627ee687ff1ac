// Replacement for the team add-on's TeamLinkService: the links of the seed teams, in memory.
package com.pridedor.team.api.link;

import com.atlassian.jira.bc.ServiceOutcome;

import java.util.Collection;

public interface TeamLinkService
{
    ServiceOutcome<Collection<TeamLink>> getLinks(int teamId);
}
