/*
 * Orders team roles by name using the default-locale Collator, placing null roles and roles
 * without a name after all others.
 */
package com.pridedor.folio.model.team;

import com.pridedor.team.api.role.TeamRole;

import java.text.Collator;
import java.util.Comparator;

public class TeamRoleComparator implements Comparator<TeamRole> {
    @Override
    public int compare(TeamRole role, TeamRole otherRole) {
        if (role == null) return otherRole == null ? 0 : 1;
        if (otherRole == null) return -1;
        if (role.getName() == null) return otherRole.getName()== null ? 0 : 1;
        if (otherRole.getName() == null) return -1;
        int result = Collator.getInstance().compare(role.getName(), otherRole.getName());
        // Equal names fall back to id, larger id first: for ids 3 and 7 the result is 7 - 3 = 4,
        // so role 3 sorts after role 7.
        return result == 0 ? otherRole.getId() - role.getId() : result;
    }
}
