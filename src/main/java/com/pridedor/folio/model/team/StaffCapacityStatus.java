/*
 * Finds staff members whose remaining capacity cannot cover their assigned estimates. It combines
 * a per-user ResourceCapacity map with issue statistics looked up by the same user key. Both
 * sources are supplied at construction and are only read.
 */
package com.pridedor.folio.model.team;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.ResourceCapacity;
import com.pridedor.folio.service.jira.collectors.MemberIssueStats;
import com.pridedor.folio.service.jira.collectors.ScopeIssueStats;
import com.pridedor.folio.util.calendaring.DateUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class StaffCapacityStatus {

    private final Map<String, ResourceCapacity> remainingCapacityByUsers;
    private final ScopeIssueStats scopeIssueStats;

    public StaffCapacityStatus(Map<String, ResourceCapacity> remainingCapacityByUsers, ScopeIssueStats scopeIssueStats) {
        this.remainingCapacityByUsers = remainingCapacityByUsers;
        this.scopeIssueStats = scopeIssueStats;
    }

    /**
     * Runs the full evaluation on every call, using tomorrow as the evaluation date.
     */
    public int getOverLoadedCount() {
        return getOverLoadedStaffMembers().size();
    }

    public List<String> getOverLoadedStaffMembers() {
        return getOverLoadedStaffMembers(DateUtils.tomorrow());
    }

    /**
     * Users missing from the issue statistics, or with a null capacity, are skipped. A user counts
     * as overloaded only when available hours fall strictly below the total estimate: 30 available
     * against 32 assigned gives -2 and is reported, while 32 against 32 is not. The result follows
     * the map's iteration order.
     */
    public List<String> getOverLoadedStaffMembers(LocalDate evaluationDate) {
        List<String> overloadedStaffMembers = Lists.newArrayList();
        for (Map.Entry<String, ResourceCapacity> entry : remainingCapacityByUsers.entrySet()) {
            String staffMember = entry.getKey();
            ResourceCapacity resourceCapacity = entry.getValue();
            MemberIssueStats memberIssueStats = scopeIssueStats.getMemberIssueStats(staffMember);
            if (memberIssueStats != null && resourceCapacity != null) {
                BigDecimal availableHours = resourceCapacity.from(evaluationDate).inHours();
                BigDecimal assignedHours = memberIssueStats.getTotalEstimate();
                if (availableHours.subtract(assignedHours).compareTo(BigDecimal.ZERO) < 0) {
                    overloadedStaffMembers.add(staffMember);
                }
            }
        }
        return overloadedStaffMembers;
    }
}
