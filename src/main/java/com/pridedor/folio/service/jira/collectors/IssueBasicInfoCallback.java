/*
 * Accumulates one IssueDetails per issue, in the order the collector reports issues, from the
 * summary, type, labels and project id. The constructor turns the Jira issue types into a lookup
 * by id once, so each issue only has to map its stored type id. Field values land in per-issue
 * fields. On issueComplete the callback builds the details, attaches the account relationship over
 * the shared account context, appends the details and resets that state for the next issue.
 */
package com.pridedor.folio.service.jira.collectors;

import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.folio.model.OneToOneRelationship;
import com.pridedor.folio.model.issue.IssueDetails;
import com.pridedor.folio.model.issue.IssueType;
import com.pridedor.folio.service.account.IssueAccountContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The details of each issue found: key, summary, type, labels and project; its account is looked up when
 * first asked for.
 */
public class IssueBasicInfoCallback extends AbstractIssueDataCallback<List<IssueDetails>> {

    protected static final String SUMMARY = "summary";
    protected static final String LABELS = "labels";
    protected static final String PROJECT_ID = "projid";

    /**
     * Keyed by Jira issue type id; an issue whose stored type id is absent from this map is left
     * without a type.
     */
    private final Map<String, IssueType> issueTypes = new HashMap<String, IssueType>();
    private final IssueAccountContext issueAccountContext;
    private final List<IssueDetails> issues = new ArrayList<IssueDetails>();
    private String summary;
    private String issueTypeId;
    private String projectId;
    /**
     * Labels are multi-valued: the collector calls fieldData once per label, so they are gathered
     * into a set, which also drops repeated labels.
     */
    private final Set<String> labels = new HashSet<String>();

    public IssueBasicInfoCallback(Collection<com.atlassian.jira.issue.issuetype.IssueType> jiraIssueTypes, AccountService accountService) {
        for (com.atlassian.jira.issue.issuetype.IssueType type : jiraIssueTypes) {
            issueTypes.put(type.getId(), new IssueType(type.getId(), type.getNameTranslation(), type.getIconUrl()));
        }
        issueAccountContext = new IssueAccountContext(accountService);
    }

    @Override
    public Set<String> getFields() {
        Set<String> fields = new HashSet<String>();
        fields.add(SUMMARY);
        fields.add(ISSUE_TYPE);
        fields.add(LABELS);
        fields.add(PROJECT_ID);
        return fields;
    }

    @Override
    public void fieldData(Long issueId, String issueKey, String fieldName, String data) {
        if (data == null) {
            return;
        }
        if (fieldName.equals(SUMMARY)) {
            summary = data;
        } else if (fieldName.equals(ISSUE_TYPE)) {
            issueTypeId = data;
        } else if (fieldName.equals(LABELS)) {
            labels.add(data);
        } else if (fieldName.equals(PROJECT_ID)) {
            projectId = data;
        }
    }

    @Override
    public void issueComplete(Long issueId, String issueKey) {
        // getEarnedValue is called here, before the reset, so a subclass must still hold the
        // current issue's value at this point.
        IssueDetails issue = new IssueDetails(issueId, issueKey, summary, getEarnedValue());
        issue.setIssueType(issueTypes.get(issueTypeId));
        issue.setLabels(labels);
        // The project id arrives as text; a non-numeric value would make Long.valueOf throw.
        issue.setProjectId(projectId == null ? null : Long.valueOf(projectId));
        issue.setAccount(OneToOneRelationship.aOneToOneRelationship(issue,
                new IssueDetails.IssueAccountInitializer(issueAccountContext)));
        issues.add(issue);
        // Clear the per-issue state; without this, a value the next issue lacks would be carried
        // over, because null field data is ignored.
        summary = null;
        issueTypeId = null;
        projectId = null;
        labels.clear();
    }

    /**
     * The earned value of the issue being read; none here.
     */
    protected BigDecimal getEarnedValue() {
        return null;
    }

    @Override
    public List<IssueDetails> getData() {
        return issues;
    }
}
