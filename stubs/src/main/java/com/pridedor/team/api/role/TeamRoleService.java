// Replacement for the team add-on's TeamRoleService: the team roles of the seed data, in memory.
package com.pridedor.team.api.role;

import com.atlassian.jira.bc.ServiceOutcome;

import java.util.Collection;

public interface TeamRoleService
{
    ServiceOutcome<Collection<TeamRole>> getTeamRoles();

    ServiceOutcome<TeamRole> getDefaultTeamRole();

    ServiceOutcome<TeamRole> createTeamRole(TeamRole teamRole);

    ServiceOutcome<Boolean> deleteTeamRole(int teamRoleId);
}
