/*
 * Fetches every team role from the injected team role service and wraps them, with the requesting
 * user's i18n, in a TempoTeamRoles; when the service outcome is not valid, the shared
 * TempoTeamRoles.NO_ROLES value is returned instead.
 */
package com.pridedor.folio.service.team;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.team.api.role.TeamRole;
import com.pridedor.team.api.role.TeamRoleService;

import java.util.Collection;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TempoTeamRoleServiceImpl implements TempoTeamRoleService {
    @Autowired
    private TeamRoleService teamRoleService;

    @Override
    public TempoTeamRoles getTempoTeamRoles(FolioUser user) {
        Map<Integer, TeamRole> teamRoles = Maps.newHashMap();
        ServiceOutcome<Collection<TeamRole>> teamRolesSO = teamRoleService.getTeamRoles();
        if (teamRolesSO.isValid()) {
            for (TeamRole teamRole : teamRolesSO.getReturnedValue())
                teamRoles.put(teamRole.getId(), teamRole);
        }
        // The outcome's validity is checked again here, so an invalid outcome never has its
        // returned value read, and user.getI18n() is evaluated only on the valid branch.
        return teamRolesSO.isValid() ? new TempoTeamRoles(user.getI18n(), teamRolesSO.getReturnedValue()) :
                TempoTeamRoles.NO_ROLES;
    }
}
