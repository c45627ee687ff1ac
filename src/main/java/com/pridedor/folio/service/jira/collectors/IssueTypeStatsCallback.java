/*
 * Collects each issue's type, assignment, two estimates and earned value into per-issue fields. On
 * issueComplete it folds them into one IssueTypeStats per type id, kept in the order types first
 * appear. The estimates are added as raw seconds, zero when missing, while earned units go through
 * getEarnedUnits. getData resolves each type through the IssueTypeManager before returning the
 * live collection of stats.
 */
package com.pridedor.folio.service.jira.collectors;

import com.atlassian.jira.config.IssueTypeManager;
import com.pridedor.folio.service.jira.IssueTypeStats;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Counts the issues by issue type, with how many are assigned, their original and remaining estimates and
 * their earned value units (read from the given earned value field).
 */
public class IssueTypeStatsCallback extends AbstractIssueDataCallback<Collection<IssueTypeStats>> {

    private final String earnedFieldId;
    private final IssueTypeManager issueTypeManager;
    private final Map<String, IssueTypeStats> statsByType = new LinkedHashMap<String, IssueTypeStats>();
    private String issueTypeId;
    private boolean assigned;
    private String originalEstimate;
    private String remainingEstimate;
    private String earnedValue;

    public IssueTypeStatsCallback(String earnedFieldId, IssueTypeManager issueTypeManager) {
        this.earnedFieldId = earnedFieldId;
        this.issueTypeManager = issueTypeManager;
    }

    @Override
    public Set<String> getFields() {
        Set<String> fields = new HashSet<String>();
        fields.add(ISSUE_TYPE);
        fields.add(ASSIGNEE);
        fields.add(ORIGINAL_ESTIMATE);
        fields.add(REMAINING_ESTIMATE);
        if (earnedFieldId != null) {
            fields.add(earnedFieldId);
        }
        return fields;
    }

    @Override
    public void fieldData(Long issueId, String issueKey, String fieldName, String data) {
        if (data == null) {
            return;
        }
        // Separate ifs rather than else-if, so an earned field id equal to one of the fixed fields
        // is captured under both.
        if (fieldName.equals(ISSUE_TYPE)) {
            issueTypeId = data;
        }
        if (fieldName.equals(ASSIGNEE)) {
            // Any non-null assignee value marks the issue as assigned; the value itself is not
            // kept.
            assigned = true;
        }
        if (fieldName.equals(ORIGINAL_ESTIMATE)) {
            originalEstimate = data;
        }
        if (fieldName.equals(REMAINING_ESTIMATE)) {
            remainingEstimate = data;
        }
        if (fieldName.equals(earnedFieldId)) {
            earnedValue = data;
        }
    }

    @Override
    public void issueComplete(Long issueId, String issueKey) {
        IssueTypeStats stats = statsByType.get(issueTypeId);
        // The first issue of a type creates its entry and each later one calls increment; an issue
        // without a type is grouped under a null key, which LinkedHashMap allows.
        if (stats == null) {
            stats = new IssueTypeStats(issueTypeId);
            statsByType.put(issueTypeId, stats);
        } else {
            stats.increment();
        }
        if (assigned) {
            stats.assigned();
        }
        stats.addEstimate(getEstimate(originalEstimate));
        stats.addRemaining(getEstimate(remainingEstimate));
        // An issue with no value in the earned field adds no earned units at all.
        if (earnedValue != null) {
            stats.addEarnedValueUnit(getEarnedUnits(earnedFieldId, earnedValue));
        }
        issueTypeId = null;
        assigned = false;
        originalEstimate = null;
        remainingEstimate = null;
        earnedValue = null;
    }

    @Override
    public Collection<IssueTypeStats> getData() {
        for (IssueTypeStats stats : statsByType.values()) {
            stats.setIssueType(issueTypeManager);
        }
        return statsByType.values();
    }
}
