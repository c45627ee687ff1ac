package com.pridedor.folio.service.jira.collectors;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The estimates (in hours) of the issues of one assignee, keyed by issue; estimates of capitalized issues
 * are kept apart from the others.
 */
public class MemberIssueStats {

    private final String member;
    private final Map<String, BigDecimal> estimatesByIssue = new LinkedHashMap<String, BigDecimal>();
    /**
     * These are running totals, one for plain issues and one for capitalized issues; both start at
     * zero.
     */
    private BigDecimal estimate = BigDecimal.ZERO;
    private BigDecimal capexEstimate = BigDecimal.ZERO;
    private int issueCount = 0;
    private Set<String> visibleIssueKeys = Sets.newHashSet();

    public MemberIssueStats(String member) {
        this.member = member;
    }

    public String getMember() {
        return member;
    }

    public void addEstimate(String issueKey, BigDecimal effort) {
        // BigDecimal is immutable, so the sum must be assigned back. A null effort throws
        // NullPointerException.
        estimate = estimate.add(effort);
        addIssue(issueKey, effort);
    }

    public void addCapexEstimate(String issueKey, BigDecimal effort) {
        capexEstimate = capexEstimate.add(effort);
        addIssue(issueKey, effort);
    }

    private void addIssue(String issueKey, BigDecimal effort) {
        BigDecimal issueEstimate = estimatesByIssue.get(issueKey);
        // The same key added twice has its efforts summed under one entry. issueCount still counts
        // every add, so it can exceed the number of keys.
        estimatesByIssue.put(issueKey, issueEstimate == null ? effort : issueEstimate.add(effort));
        issueCount++;
    }

    /**
     * Estimates of the issues that are not capitalized.
     */
    public BigDecimal getEstimate() {
        return estimate;
    }

    public BigDecimal getCapexEstimate() {
        return capexEstimate;
    }

    public BigDecimal getTotalEstimate() {
        return estimate.add(capexEstimate);
    }

    /**
     * Every issue's estimate, by issue key.
     */
    public Map<String, BigDecimal> getTotalEstimates() {
        // This is a copy, so callers cannot change the stored estimates.
        return new LinkedHashMap<String, BigDecimal>(estimatesByIssue);
    }

    public int getIssueCount() {
        return issueCount;
    }

    /**
     * The keys of this member's issues that the current user can see.
     */
    public Set<String> getVisibleIssueKeys() {
        // Keys not among this member's issues are dropped, and the result is a new set.
        return Sets.newHashSet(Sets.intersection(estimatesByIssue.keySet(), visibleIssueKeys));
    }

    public void setVisibleIssueKeys(Set<String> visibleIssueKeys) {
        // Null becomes an empty set; any other set is kept as given, not copied.
        this.visibleIssueKeys = visibleIssueKeys == null ? Sets.<String>newHashSet() : visibleIssueKeys;
    }

    @Override
    public String toString() {
        return "MemberIssueStats{member=" + member + ", issues=" + estimatesByIssue + ", estimate=" + estimate
                + ", capexEstimate=" + capexEstimate + "}";
    }
}
