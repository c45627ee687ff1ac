/*
 * Converts allocations assigned by team member id into allocations assigned to the matching user.
 * performUpgrade loads every MEMBER-typed allocation and resolves its assignee key through
 * TeamManager. It then rewrites the allocation with the user's key and USER type, using a builder
 * seeded from the original.
 */
package com.pridedor.jira.plan.core.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.collect.Lists;
import com.pridedor.jira.plan.core.ao.AOAllocationService;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.team.api.TeamManager;

import java.util.Collection;

public class UpgradeTask01RemoveMemberType extends UpgradePlanCore {

    private AOAllocationService aoAllocationService;
    private TeamManager teamManager;

    protected UpgradeTask01RemoveMemberType(ActiveObjects ao, AOAllocationService aoAllocationService, TeamManager teamManager) {
        super(ao);
        this.aoAllocationService = aoAllocationService;
        this.teamManager = teamManager;
    }

    @Override
    public final int getMinorBuildNumber() {
        return 1;
    }

    @Override
    public String getShortDescription() {
        return "Remove MEMBER type from Allocations";
    }

    @Override
    public void performUpgrade() throws Exception {
        // The result is copied into a list before the loop, so the loop iterates over that copy
        // while updates are written.
        Collection<Allocation> allocations = Lists.newArrayList(aoAllocationService.getAllocationsForAssigneeType(AssigneeType.MEMBER));
        for (Allocation allocation: allocations) {
            // The assignee key must be a numeric member id, because a non-numeric key throws
            // NumberFormatException and ends the task. Members with no matching user are left
            // unchanged as MEMBER.
            TempoUser user = teamManager.getTempoUserByMemberId(Integer.parseInt(allocation.getAssigneeKey()));
            if (user != null) {
                Allocation.AllocationBuilder builder = new Allocation.AllocationBuilder();
                builder.allocation(allocation);
                builder.assigneeKey(user.getKey());
                builder.assigneeType(AssigneeType.USER);
                aoAllocationService.updateAllocation(builder);
            }
        }
    }
}
