// Replacement for the team add-on's TeamRoleService implementation: the seed team roles, in memory.
package com.pridedor.team.api.role;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.team.internal.TeamStore;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

public class DefaultTeamRoleService implements TeamRoleService
{
    private final TeamStore store;

    public DefaultTeamRoleService(TeamStore store)
    {
        this.store = store;
    }

    @Override
    public ServiceOutcome<Collection<TeamRole>> getTeamRoles()
    {
        return ServiceOutcomeImpl.<Collection<TeamRole>>ok(new ArrayList<TeamRole>(store.roles()));
    }

    @Override
    public ServiceOutcome<TeamRole> getDefaultTeamRole()
    {
        TeamRole role = store.defaultRole();
        return role != null ? ServiceOutcomeImpl.ok(role) : ServiceOutcomeImpl.<TeamRole>error("No team roles", ErrorCollection.Reason.NOT_FOUND);
    }

    @Override
    public ServiceOutcome<TeamRole> createTeamRole(TeamRole teamRole)
    {
        String name = teamRole == null ? null : StringUtils.trimToNull(teamRole.getName());
        if (name == null)
        {
            return ServiceOutcomeImpl.error("A team role needs a name", ErrorCollection.Reason.VALIDATION_FAILED);
        }
        for (TeamRole role : store.roles())
        {
            if (role.getName().equalsIgnoreCase(name))
            {
                return ServiceOutcomeImpl.error("A team role named " + name + " exists", ErrorCollection.Reason.VALIDATION_FAILED);
            }
        }
        return ServiceOutcomeImpl.<TeamRole>ok(store.addRole(name));
    }

    @Override
    public ServiceOutcome<Boolean> deleteTeamRole(int teamRoleId)
    {
        TeamStore.RoleData role = store.role(teamRoleId);
        if (role == null)
        {
            return ServiceOutcomeImpl.error("No team role with id " + teamRoleId, ErrorCollection.Reason.NOT_FOUND);
        }
        if (role.isDefault)
        {
            return ServiceOutcomeImpl.error("The default team role cannot be deleted", ErrorCollection.Reason.VALIDATION_FAILED);
        }
        store.removeRole(role);
        return ServiceOutcomeImpl.ok(true);
    }
}
