/*
 * Looks up the TempoTeamRoles for a given user.
 */
package com.pridedor.folio.service.team;

import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;

public interface TempoTeamRoleService {
    TempoTeamRoles getTempoTeamRoles(FolioUser user);

}
