/*
 * Checks planning permissions. It validates whether a user may plan or approve a given allocation,
 * returning an ErrorCollection. It also lists permission flags for a member and tests plan view
 * access over a date range, for one member or as a filter over a set of members.
 */
package com.pridedor.jira.plan.core.api;

import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.pgp.TempoPermission;
import com.pridedor.platform.api.user.TempoUser;

import java.util.Map;
import java.util.Set;

public interface PlannerPermissionService {

    ErrorCollection validateCanPlan(Allocation allocation, TempoUser user);

    ErrorCollection validateCanApprovePlan(Allocation allocation, TempoUser user);

    Map<TempoPermission, Boolean> getUserPlanningPermissionsForMember(String memberKey);


    boolean hasViewPlanPermissionForUser(String memberKey, LocalDateRange dateRange);

    Set<String> getMembersWhereCurrentUserHasPlanView(Set<String> memberKeys, LocalDateRange dateRange);
}
