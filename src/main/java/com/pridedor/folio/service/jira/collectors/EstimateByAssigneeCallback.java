/*
 * Gathers the assignee and one estimate field for each issue from the field values the collector
 * hands over. On issueComplete it passes them to a ScopeIssueStats as hours, under the assignee's
 * name. The assignee and estimate fields hold only the current issue's values and are cleared
 * after each issue. Subclasses change the field through estimateField and the stats object through
 * the protected constructor.
 */
package com.pridedor.folio.service.jira.collectors;

import com.pridedor.folio.global.FolioConstants;

import java.util.HashSet;
import java.util.Set;

/**
 * Sums the remaining estimates of the issues by assignee, in hours; issues nobody is assigned to are
 * counted under "unassigned".
 */
public class EstimateByAssigneeCallback extends AbstractIssueDataCallback<ScopeIssueStats> {

    private final ScopeIssueStats scopeIssueStats;
    private String assignee;
    private String estimate;

    public EstimateByAssigneeCallback() {
        this(new ScopeIssueStats());
    }

    protected EstimateByAssigneeCallback(ScopeIssueStats scopeIssueStats) {
        this.scopeIssueStats = scopeIssueStats;
    }

    /**
     * The index field the estimates are read from.
     */
    protected String estimateField() {
        return REMAINING_ESTIMATE;
    }

    @Override
    public Set<String> getFields() {
        Set<String> fields = new HashSet<String>();
        fields.add(ASSIGNEE);
        fields.add(estimateField());
        return fields;
    }

    @Override
    public void fieldData(Long issueId, String issueKey, String fieldName, String data) {
        if (data == null) {
            return;
        }
        if (fieldName.equals(ASSIGNEE)) {
            assignee = data;
        } else if (fieldName.equals(estimateField())) {
            estimate = data;
        }
    }

    @Override
    public void issueComplete(Long issueId, String issueKey) {
        // A missing estimate is blank, so toHours turns it into zero hours; the reset below keeps
        // an unassigned issue from inheriting the previous issue's assignee, since null field data
        // is ignored.
        scopeIssueStats.addMemberStats(assignee == null ? FolioConstants.UNASSIGNED : assignee, issueId, issueKey, toHours(estimate));
        assignee = null;
        estimate = null;
    }

    @Override
    public ScopeIssueStats getData() {
        return scopeIssueStats;
    }
}
