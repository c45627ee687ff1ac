// Replacement for the team add-on's TeamVisibilityService: the teams a user may see.
package com.pridedor.team.service.visibility;

import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.team.api.Team;

import java.util.Collection;

public interface TeamVisibilityService
{
    Collection<Team> getTeamsUserCanSee(TempoUser user);
}
