/*
 * Accumulates a scope's estimate total and issue count alongside per-assignee MemberIssueStats.
 * Each addMemberStats call adds the effort both to that assignee's stats and to the scope total,
 * so the getters read running sums. Work with no assignee is expected under the key "unassigned",
 * which getUnassignedEstimates and getAssignedEstimates rely on.
 */
package com.pridedor.folio.service.jira.collectors;

import com.google.common.collect.Sets;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ScopeIssueStats {
	
    private Map<String,MemberIssueStats> estimatesByAssignee = new HashMap<String,MemberIssueStats>();
    private BigDecimal estimates = BigDecimal.ZERO;
    private int issueCount = 0;
    private Set<String> visibleIssueKeys = Sets.newHashSet();

    public BigDecimal getEstimates() {
        return estimates;
    }

    public int getIssueCount() {
        return issueCount;
    }

    public BigDecimal getUnassignedEstimates() {
        MemberIssueStats unassigned = estimatesByAssignee.get("unassigned");
        return unassigned!=null?unassigned.getTotalEstimate():BigDecimal.ZERO;
    }

    public BigDecimal getAssignedEstimates() {
        // Derived rather than stored: a total of 10 with 4 unassigned gives 6.
        return MathUtils.subtract(getEstimates(),getUnassignedEstimates());
    }

    public void addMemberStats(String assignee, Long issueId, String issueKey, BigDecimal effort) {
        // Creates the assignee's stats the first time the assignee is seen; the put below is what
        // stores a new entry and is harmless for an existing one.
        MemberIssueStats stats = (estimatesByAssignee.get(assignee)==null?new MemberIssueStats(assignee):estimatesByAssignee.get(assignee));
        addEstimates(stats,issueId,issueKey ,effort);
        estimatesByAssignee.put(assignee,stats);
        estimates = estimates.add(effort);
        // Counts calls, not distinct issues, so adding the same issue twice counts it twice.
        issueCount++;
    }

    public MemberIssueStats getMemberIssueStats(String user) {
        final MemberIssueStats memberIssueStats = estimatesByAssignee.get(user);
        if( memberIssueStats!=null){
            // The visible key set is attached at lookup time, so each fetch carries whatever set
            // was last passed to setVisibleIssueKeys.
            memberIssueStats.setVisibleIssueKeys(visibleIssueKeys);
        }
        return memberIssueStats;
    }
    
    /**
     * Hook for subclasses; this version ignores issueId.
     */
    protected void addEstimates(MemberIssueStats stats,Long issueId,String issueKey, BigDecimal effort) {
        stats.addEstimate(issueKey, effort);
    }

    public void setVisibleIssueKeys(Set<String> visibleIssueKeys) {
        this.visibleIssueKeys = visibleIssueKeys;
    }
}
