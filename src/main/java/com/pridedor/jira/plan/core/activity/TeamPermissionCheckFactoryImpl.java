/*
 * Creates per-user plan permission checks. The user's permissions over team members are fetched
 * once per check, and each edit or delete answer is computed from that snapshot. Plans assigned to
 * and created by the current user are theirs to change. Plans for other people need PLAN_MANAGE
 * over the assignee on the plan's day, plus planner access.
 */
package com.pridedor.jira.plan.core.activity;

import com.pridedor.core.permission.api.TempoAccessService;
import com.pridedor.jira.plan.core.api.PlanLog;
import com.pridedor.pgp.TeamPermissionResolver;
import com.pridedor.pgp.TempoPermission;
import com.pridedor.pgp.UserMemberPermissions;

import org.apache.commons.lang.ObjectUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TeamPermissionCheckFactoryImpl implements TeamPermissionCheckFactory {

    private final TeamPermissionResolver teamPermissionResolver;
    private final TempoAccessService tempoAccessService;

    @Autowired
    public TeamPermissionCheckFactoryImpl(TeamPermissionResolver teamPermissionResolver, TempoAccessService tempoAccessService) {
        this.teamPermissionResolver = teamPermissionResolver;
        this.tempoAccessService = tempoAccessService;
    }

    @Override
    public PlanIssueActivitySource.TeamPermissionCheck forUser(String userKey) {
        UserMemberPermissions userPermissionsForMembers = teamPermissionResolver.getUserPermissionsForMembers(userKey);
        return new TeamPermissionCheckCloud(userKey, userPermissionsForMembers, tempoAccessService);
    }

    public static class TeamPermissionCheckCloud implements PlanIssueActivitySource.TeamPermissionCheck {
        private final String currentUserKey;
        private final UserMemberPermissions userMemberPermissions;
        private final TempoAccessService tempoAccessService;

        public TeamPermissionCheckCloud(String currentUserKey,
                                        UserMemberPermissions userMemberPermissions,
                                        TempoAccessService tempoAccessService) {
            this.currentUserKey = currentUserKey;
            this.userMemberPermissions = userMemberPermissions;
            this.tempoAccessService = tempoAccessService;
        }

        @Override
        public boolean canEdit(PlanLog plan) {
            // && binds tighter than ||, so this means (assigned to me and created by me) or
            // manageable. A manager can therefore also edit a plan assigned to them that someone
            // else created.
            return isForMe(plan) && isByMe(plan) || canManage(plan);
        }

        @Override
        public boolean canDelete(PlanLog plan) {
            // Unlike canEdit, a plan assigned to the current user is deletable only if they
            // created it, even when they hold manage permission. A plan assigned to me but created
            // by someone else is never deletable by me.
            if (isForMe(plan)) {
                return isByMe(plan);
            }
            return canManage(plan);
        }

        private boolean canManage(PlanLog plan) {
            LocalDate date = plan.getDay();
            String workerKey = plan.getAssignee();
            // The permission is evaluated for the assignee on the plan's own day, so the answer
            // can differ between plans on different days.
            return userMemberPermissions
                    .hasPermissionForUser(workerKey, TempoPermission.PLAN_MANAGE, date)
                    && tempoAccessService.hasPlannerAccess();
        }

        private boolean isByMe(PlanLog plan) {
            // ObjectUtils.equals accepts nulls, and two nulls count as equal.
            return ObjectUtils.equals(currentUserKey, plan.getPlanCreator());
        }

        private boolean isForMe(PlanLog plan) {
            return ObjectUtils.equals(currentUserKey, plan.getAssignee());
        }
    }
}
