/*
 * Defines the strategy that tells the earned-value collectors which Jira field measures scope, how
 * raw field values become earned units, how those units are named and formatted, and how the base
 * issue query is narrowed. Subclasses supply those rules; this base class lazily loads the issues
 * of the folio's saved filter through JIRAService, then their whole change history, and splits
 * that history into per-field caches for status and remaining-estimate changes. Each cache is
 * built on first use and then kept for the life of the instance.
 */
package com.pridedor.folio.service.jira.collectors.earnedvalue;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.history.ChangeItemBean;
import com.atlassian.query.Query;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.util.I18n;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class EarnedValueResolver {

    /**
     * Name of an extra date field; ScopeProgressStats adds it to the requested fields when it is
     * non-null.
     */
    protected String fieldDate;
    /**
     * Status ids that count as completion; when empty, ScopeProgressStats keeps the resolution
     * date as the completion date.
     */
    protected List<String> statuses = Lists.newArrayList();
    /**
     * Per-field slices of issueChanges, keyed by issue id; null until the first lookup for that
     * field.
     */
    private Map<Long, List<ChangeItemBean>> remainingEstimateChangesPerIssue = null;
    private Map<Long, List<ChangeItemBean>> statusChangesPerIssue = null;
    private Map<Long, List<ChangeItemBean>> issueChanges = null;
    private Map<Long, Issue> issues = null;
    /**
     * Loaded once from the folio's saved filter and shared by the id index and the history fetch.
     */
    private List<Issue> issueList = null;
    private FolioUser user;
    private Folio folio;
    private JIRAService jiraService;

    public EarnedValueResolver(FolioUser user, Folio folio, JIRAService jiraService) {
        this.user = user;
        this.folio = folio;
        this.jiraService = jiraService;
    }

    abstract public String getFieldId();

    abstract public String getName(I18n i18n);

    abstract public BigDecimal getEarnedValue(BigDecimal rawValue);

    abstract public BigDecimal getValue(String s);

    /**
     * Looks the issue up in the status slice of the bulk history first, and asks JIRAService for
     * that one issue only when the slice has no entry for it; the answer is then cached under the
     * same id.
     */
    public List<ChangeItemBean> getStatusChangesForIssue(Long issueId) {
        if (statusChangesPerIssue == null) {
            statusChangesPerIssue = fetchIssueChanges("status");
        }
        if (statusChangesPerIssue.get(issueId) == null) {
            statusChangesPerIssue.put(issueId, jiraService.getStatusChanges(getIssue(issueId)));
        }
        return statusChangesPerIssue.get(issueId);
    }

    /**
     * Same two-step lookup as for status changes, but over "timeestimate" history items.
     */
    public List<ChangeItemBean> getRemainingEstimateChangesForIssue(Long issueId) {
        if (remainingEstimateChangesPerIssue == null) {
            remainingEstimateChangesPerIssue = fetchIssueChanges("timeestimate");
        }
        if (remainingEstimateChangesPerIssue.get(issueId) == null) {
            remainingEstimateChangesPerIssue.put(issueId, jiraService.getRemainingEstimateChanges(getIssue(issueId)));
        }
        return remainingEstimateChangesPerIssue.get(issueId);
    }

    public String getFieldDate() {
        return fieldDate;
    }

    public void setFieldDate(String fieldDate) {
        this.fieldDate = fieldDate;
    }

    public List<String> getStatuses() {
        return statuses;
    }

    public void setStatuses(List<String> statuses) {
        this.statuses = statuses;
    }

    /**
     * Builds one list per issue holding only the history items whose field name equals the given
     * field.
     */
    private Map<Long, List<ChangeItemBean>> fetchIssueChanges(String field) {
        final Map<Long, List<ChangeItemBean>> fieldChangesPerIssue = Maps.newHashMap();

        final Map<Long, List<ChangeItemBean>> changesPerIssue = getChangeHistoryPerIssue();

        for (final Map.Entry<Long, List<ChangeItemBean>> entry : changesPerIssue.entrySet()) {
            final Long someIssueId = entry.getKey();
            final List<ChangeItemBean> issueChanges = entry.getValue();
            // Every issue present in the bulk history gets a list, even an empty one, so the
            // per-issue fallback in the getters runs only for issues missing from that history.
            fieldChangesPerIssue.put(someIssueId, new ArrayList<ChangeItemBean>());
            for (final ChangeItemBean issueChange : issueChanges) {
                if (issueChange.getField().equals(field)) {
                    fieldChangesPerIssue.get(someIssueId).add(issueChange);
                }
            }
        }

        return fieldChangesPerIssue;
    }

    public abstract Query getQuery(Query baseQuery);

    /**
     * The bulk history is requested once for the folio's saved filter and the cached issue list,
     * then reused by every field slice.
     */
    private Map<Long, List<ChangeItemBean>> getChangeHistoryPerIssue() {
        if (issueChanges == null) {
            issueChanges = jiraService.getChangeHistoryPerIssue(user, folio.getSavedFilterId(), getIssueList());
        }
        return issueChanges;
    }

    /**
     * Returns null for a null id and for an id that is not in the saved filter's results; the id
     * index is built on first call.
     */
    public Issue getIssue(Long issueId) {
        if (issueId == null) {
            return null;
        }

        if (issues == null) {
            issues = getIssuesById();
        }

        return issues.get(issueId);
    }

    private List<Issue> getIssueList() {
        if (issueList == null) {
            issueList = jiraService.getIssues(user, folio.getSavedFilterId());
        }
        return issueList;
    }

    /**
     * If two issues share an id, the later one in the list replaces the earlier.
     */
    private Map<Long, Issue> getIssuesById() {
        Map<Long, Issue> issues = Maps.newHashMap();
        for (Issue issue : getIssueList()) {
            issues.put(issue.getId(), issue);
        }
        return issues;
    }

    /**
     * Default for resolvers whose units do not support efficiency figures; overridden where they
     * do.
     */
    public boolean isEfficiencySupported() {
        return false;
    }

    /**
     * Falls back to the full name unless a subclass supplies a shorter label.
     */
    public String getShortName(I18n i18n) {
        return getName(i18n);
    }

    public abstract String getFormattedValue(I18n i18n, BigDecimal v);

}
