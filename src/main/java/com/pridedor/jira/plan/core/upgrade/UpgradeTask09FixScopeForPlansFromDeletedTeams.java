/*
 * Builds the set of team ids visible to the first user found who is a JIRA administrator. It then
 * takes every allocation with TEAM scope and USER assignee whose scope id is not in that set. Each
 * of these is rewritten to scope type NONE, with the plan item id as its new scope id, and updated
 * through AOAllocationService. Afterwards the stored entity is read back and logged.
 */
package com.pridedor.jira.plan.core.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.folio.service.api.PermissionService;
import com.pridedor.jira.plan.core.ao.AOAllocationService;
import com.pridedor.jira.plan.core.ao.AllocationEntity;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.api.ScopeType;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;
import com.pridedor.team.api.Team;
import com.pridedor.team.service.visibility.TeamVisibilityService;

import java.util.List;
import java.util.Set;

public class UpgradeTask09FixScopeForPlansFromDeletedTeams extends UpgradePlanCore {

    private final AOAllocationService aoAllocationService;
    private final UserRepository userRepository;
    private final PermissionService permissionService;
    private final TeamVisibilityService teamVisibilityService;

    protected UpgradeTask09FixScopeForPlansFromDeletedTeams (
            ActiveObjects ao,
            AOAllocationService aoAllocationService,
            PermissionService permissionService,
            UserRepository userRepository,
            TeamVisibilityService teamVisibilityService
    ) {
        super(ao);
        this.aoAllocationService = aoAllocationService;
        this.permissionService = permissionService;
        this.userRepository = userRepository;
        this.teamVisibilityService = teamVisibilityService;
    }

    @Override
    protected int getMinorBuildNumber () {
        return 9;
    }

    @Override
    public String getShortDescription () {
        return "Fix scope of plans that where created in a team that has since been deleted";
    }

    @Override
    protected void performUpgrade () throws Exception {

        Set<Long> availableTeamIds = Sets.newHashSet();
        List<Team> teams = Lists.newArrayList();

        // Only the first administrator found is used, since the loop breaks there; if no user is
        // an administrator, the set stays empty and every matching allocation is rewritten.
        for (TempoUser user : userRepository.getAllUsers()) {
            if (permissionService.isJIRAAdministrator(user)) {
                teams.addAll(teamVisibilityService.getTeamsUserCanSee(user));
                break;
            }
        }

        for (Team team : teams) {
            // Each id is widened to long and boxed, so the set holds Long values for the contains
            // check below.
            Long teamId = (long) team.getId();
            availableTeamIds.add(teamId);
        }

        Set<Allocation> allocations = aoAllocationService.getAllocationsForScopeTypeAndAssigneeType(ScopeType.TEAM, AssigneeType.USER);
        for (Allocation allocation : allocations) {
            // Any team not visible to that administrator is treated as deleted, including a team
            // that exists but is hidden from them.
            if (!availableTeamIds.contains(allocation.getScopeId())) {
                log.info("Found allocation (" + allocation.getId() + ") on deleted team with scopeId: " + allocation.getScopeId());
                // The builder starts from all of the allocation's current values and overrides
                // only the scope: scope TEAM/42 with plan item 7 becomes NONE/7.
                Allocation.AllocationBuilder builder = new Allocation.AllocationBuilder();
                builder.allocation(allocation);
                builder.scopeType(ScopeType.NONE);
                builder.scopeId(allocation.getPlanItemId());
                aoAllocationService.updateAllocation(builder);
                // Reads the entity back by id after the update so the log shows the values
                // actually stored, not the builder's values.
                AllocationEntity persistedAllocation = ao.get(AllocationEntity.class, allocation.getId());
                log.info("Updated allocation (" + allocation.getId() + ") with new scopeId: " + persistedAllocation.getScopeId() + " and scopeType: " + persistedAllocation.getScopeType());
            }
        }
    }
}
