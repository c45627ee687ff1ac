/*
 * Holds one issue's id, key, summary, effort value, type, labels, project and account, with
 * equality based only on id and key. The account sits behind a one-to-one relationship:
 * setAccount(Account) wraps an already loaded account, while IssueAccountInitializer lets the
 * relationship fetch it by issue id from an IssueAccountContext. Every account-reading method,
 * including hasAccountKey, getAccountKey and isCapitalizedIn, goes through getAccount. The nested
 * Predicates class provides a Guava filter that keeps issues whose id is in a given collection.
 */
package com.pridedor.folio.model.issue;

import com.google.common.base.Predicate;
import com.google.common.collect.Sets;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.OneToOneRelationship;
import com.pridedor.folio.model.PreloadedEntityRelationship;
import com.pridedor.folio.service.account.IssueAccountContext;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * Keeps issue details
 */
public class IssueDetails {

    private Long id;
    private String key;
    private String summary;
    /**
     * Named earned value but returned by getEffortEstimate; set by the constructor or
     * setEarnedValue.
     */
    private BigDecimal earnedValue;
    private IssueType issueType;
    private Set<String> labels;
    /**
     * Resolved on each getAccount call, so it must be set before any method that reads the
     * account.
     */
    private OneToOneRelationship<IssueDetails, Account> account;
    private Long projectId;

    public IssueDetails(Long issueId, String key, String summary, BigDecimal earnedValue) {
        id = issueId;
        this.key = key;
        this.summary = summary;
        this.earnedValue = earnedValue;
    }

    public Long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getSummary() {
        return summary;
    }

    public IssueType getIssueType() {
        return issueType;
    }

    public void setIssueType(IssueType issueType) {
        this.issueType = issueType;
    }

    public BigDecimal getEffortEstimate() {
        return earnedValue;
    }

    public void setLabels(Set<String> labels) {
        // Stores a copy, so later changes to the caller's set do not reach this issue.
        this.labels = Sets.newHashSet(labels);
    }

    public Set<String> getLabels() {
        return labels;
    }

    public void setAccount(Account account) {
        // Wraps the given account in a preloaded relationship for callers that already hold it.
        setAccount(PreloadedEntityRelationship.preloadedEntity(this, account));
    }

    public void setAccount(OneToOneRelationship<IssueDetails, Account> account) {
        this.account = account;
    }

    public Account getAccount() {
        return account.get();
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    /**
     * @return true if issue has account with specified accountKey
     */
    public boolean hasAccountKey(String accountKey) {
        // A blank key matches an issue with no account or with a blank account key; for example,
        // hasAccountKey(null) on an issue without an account is true.
        if (StringUtils.isBlank(accountKey)) {
            return getAccount() == null || StringUtils.isBlank(getAccount().getKey());
        } else {
            // A non-blank key needs an account whose key is exactly equal, case included.
            return getAccount() != null && StringUtils.equals(getAccount().getKey(), accountKey);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IssueDetails)) return false;
        IssueDetails that = (IssueDetails) o;
        // Only id and key decide equality; summary, type, labels and account are ignored, and two
        // nulls count as equal.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return key != null ? key.equals(that.key) : that.key == null;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal issues get equal hashes.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (key != null ? key.hashCode() : 0);
        return result;
    }

    /**
     * @return true if the issue type is one of the given issue types
     */
    public boolean hasTypeIn(List<String> issueTypes) {
        // Matches on the type's id, and a null list gives false.
        return issueTypes != null && issueTypes.contains(getIssueType().getId());
    }

    public void setEarnedValue(BigDecimal earnedValue) {
        this.earnedValue = earnedValue;
    }

    public boolean isCapitalizedIn(Folio folio) {
        // The folio decides capitalisation from this issue's account and labels.
        return folio.isCapitalizing(getAccount(), getLabels());
    }

    public static class Predicates {

        public static Predicate<IssueDetails> withIdIn(final Collection<Long> issueIds) {
            return new Predicate<IssueDetails>() {
                @Override
                public boolean apply(@Nullable IssueDetails issue) {
                    // Null issues are rejected before the id is looked up in the caller's
                    // collection.
                    return issue != null && issueIds.contains(issue.getId());
                }
            };
        }
    }

    public boolean hasAccount() {
        return getAccount() != null;
    }

    public String getAccountKey() {
        return getAccount() == null ? null : getAccount().getKey();
    }

    public static class IssueAccountInitializer implements OneToOneRelationship.RelationshipInitializer<IssueDetails, Account> {

        private IssueAccountContext issueAccountContext;

        public IssueAccountInitializer(IssueAccountContext issueAccountContext) {
            this.issueAccountContext = issueAccountContext;
        }

        @Override
        public Account initialize(IssueDetails issue) {
            // Loads the account by issue id when the relationship is resolved through this
            // initializer.
            return issueAccountContext.getAccountOfIssue(issue.getId());
        }
    }

}
