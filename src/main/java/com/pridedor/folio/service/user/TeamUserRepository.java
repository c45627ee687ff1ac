/*
 * Contract for listing users by group and team, or a team's members.
 */
package com.pridedor.folio.service.user;

import com.pridedor.platform.api.user.TempoUser;

import java.util.Collection;

public interface TeamUserRepository {
    Collection<TempoUser> getUsers(String group, Integer team);
    Collection<TempoUser> getUsersFromTeam(Integer teamId);
}
