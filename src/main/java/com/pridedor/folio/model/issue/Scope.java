package com.pridedor.folio.model.issue;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A specific combination of {@link com.pridedor.accounts.account.api.Account}s and JIRA issues.
 */
public class Scope {

    private final Folio folio;
    private Collection<IssueDetails> issues = null;
    private Map<Long, IssueDetails> issuesById = null;
    private Map<String, Collection<IssueDetails>> issuesByAccountKey = null;
    private BigDecimal totalEffortEstimate = null;

    public Scope(Folio folio, Collection<IssueDetails> issues) {
        this.folio = folio;
        // Stores an immutable copy, so the caches below stay valid for the lifetime of this scope.
        this.issues = ImmutableList.copyOf(issues);
    }

    public static Scope emptyScope(Folio folio) {
        return new Scope(folio, Lists.<IssueDetails>newArrayList());
    }

    /**
     * Built lazily on first use; a duplicate id keeps the last issue seen.
     */
    private Map<Long, IssueDetails> getIssuesById() {
        if (issuesById == null) {
            issuesById = Maps.newHashMap();
            for (IssueDetails issue : issues) {
                issuesById.put(issue.getId(), issue);
            }
        }
        return issuesById;
    }

    private Map<String, Collection<IssueDetails>> getIssuesByAccountKey() {
        if (issuesByAccountKey == null) {
            issuesByAccountKey = Maps.newHashMap();
            for (IssueDetails issue : issues) {
                // A null account key is a valid map key, so issues without an account are grouped
                // together.
                String accountKey = issue.getAccountKey();
                if (!issuesByAccountKey.containsKey(accountKey)) {
                    issuesByAccountKey.put(accountKey, Lists.<IssueDetails>newArrayList());
                }
                issuesByAccountKey.get(accountKey).add(issue);
            }
        }
        return issuesByAccountKey;
    }

    public Folio getFolio() {
        return folio;
    }

    public BigDecimal getTotalEffortEstimate() {
        if (totalEffortEstimate == null) {
            // Summed as a double, so large or very precise estimates may lose precision; the
            // result is cached after the first call.
            double total = 0;
            for (IssueDetails issue : issues) {
                BigDecimal effortEstimate = issue.getEffortEstimate();
                if (effortEstimate != null) {
                    total += effortEstimate.doubleValue();
                }
            }
            totalEffortEstimate = BigDecimal.valueOf(total);
        }
        return totalEffortEstimate;
    }

    /**
     * Produce the applicable scope for a position.
     * 
     * If the expenditure is not JIRA synced, then use the account mechanism,
     * otherwise return this scope.
     * 
     * @param position
     *            the position to find the scope for
     * 
     * @return this scope if the expenditure is synced to JIRA, otherwise the
     *         applicable scope corresponding to the expenditures account.
     */
    public Scope getApplicableScopeFor(Position position) {
        // Unsynced positions narrow the scope by account, while synced ones keep the full scope.
        if (!position.isSynchedWithJIRA()) {
            return getApplicableScopeFor((Expenditure)position);
        } else {
            return this;
        }
    }

    /**
     * Get the applicable scope for an expenditure in case the expenditure is
     * based on an account.
     * 
     * @param expenditure
     *            the expenditure to apply to the scope of
     * 
     * @return the applicable scope for the expenditure.
     */
    public Scope getApplicableScopeFor(Expenditure expenditure) {
        String accountKey = expenditure.getAccountKey();
        // Falls back to the whole scope when no issue has the account key of the expenditure.
        return !getIssuesByAccountKey().containsKey(accountKey) ? this
                : new Scope(folio, getIssuesByAccountKey().get(accountKey));
    }

    public Integer size() {
        return issues.size();
    }

    public boolean includes(IssueDetails issue) {
        return issue != null && issues.contains(issue);
    }

    /**
     * @return a mutable list of issues
     */
    public List<IssueDetails> getIssues() {
        return Lists.newArrayList(issues);
    }

    /**
     * @param issueFilter
     *            filter for eliminating some of the issues out of the set
     * @return a mutable list of issues filtered out by predicate
     */
    public List<IssueDetails> getIssues(Predicate<IssueDetails> issueFilter) {
        return Lists.newArrayList(Iterables.filter(issues, issueFilter));
    }

    public BigDecimal applyIssueWeight(IssueDetails issue, BigDecimal amount) {
        // A zero amount returns early, which also avoids the weight calculation on an empty scope.
        return amount.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO
                : MathUtils.multiply(getIssueWeight(issue), amount, 10);
    }

    /**
     * Weight of the issue as relative to all issues in this scope.
     * 
     * Returns 1/total issues count if the total effort estimate is zero.
     * 
     * @param issue
     *            the issue to find the weight for
     * 
     * @return the issue weight
     */
    private BigDecimal getIssueWeight(IssueDetails issue) {
        BigDecimal totalEffortEstimate = getTotalEffortEstimate();
        // If total effort is zero, the weight is split evenly, e.g. 4 issues give 0.25 each; an
        // empty scope would divide by zero.
        return totalEffortEstimate.compareTo(BigDecimal.ZERO) == 0 ? MathUtils.divide(BigDecimal.ONE, BigDecimal.valueOf(size()), 15)
                : MathUtils.divide(issue.getEffortEstimate(), totalEffortEstimate, 15);
    }

    public Set<Long> getIssueIds() {
        // Returns the live key set of the cache, so changing it corrupts the lookup.
        return getIssuesById().keySet();
    }

    /**
     * @param issueId
     *            the id of the issue
     * 
     * @return the issue with that id in this scope, or
     *         null if not found.
     */
    public IssueDetails getIssue(long issueId) {
        return getIssuesById().get(issueId);
    }
}
