package com.pridedor.jira.plan.core.service;

import com.pridedor.platform.api.user.TempoUser;

import java.util.Set;

public interface UserPlanPermissionService {

    /**
     * Checks if the currently logged in user has plan permission for a given Team
     * @param teamId - Id of a Team to check
     * @return true if the currently logged in user has plan permission for the Team,
     * false otherwise.
     */
    boolean hasTeamPlanPermission(int teamId);

    /**
     * Find all Plannees the currently logged in user is permitted to see/plan.
     * Inactive users are left out; the currently logged in user is always included.
     * @param expandGroups whether group members of the teams are expanded
     * @return A set of all plannees, which are allowed by the planner.
     */
    Set<TempoUser> getPermittedPlannees(boolean expandGroups);
}
