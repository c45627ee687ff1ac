/*
 * Adds the earned value field to the fields the base issue details read. Its value reaches the
 * base class through the getEarnedValue hook while each issue is built. With no earned field id
 * nothing extra is read, and every issue gets zero.
 */
package com.pridedor.folio.service.jira.collectors;

import com.atlassian.jira.issue.issuetype.IssueType;
import com.pridedor.accounts.account.api.AccountService;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Set;

/**
 * The issue details with the earned value units each issue holds in the given earned value field (zero
 * when it holds none).
 */
public class IssueBasicInfoWithEarnedValueCallback extends IssueBasicInfoCallback {

    private final String earnedFieldId;
    private String earnedValue;

    public IssueBasicInfoWithEarnedValueCallback(String earnedFieldId, Collection<IssueType> jiraIssueTypes,
                                                 AccountService accountService) {
        super(jiraIssueTypes, accountService);
        this.earnedFieldId = earnedFieldId;
    }

    @Override
    public Set<String> getFields() {
        Set<String> fields = super.getFields();
        if (earnedFieldId != null) {
            fields.add(earnedFieldId);
        }
        return fields;
    }

    @Override
    public void fieldData(Long issueId, String issueKey, String fieldName, String data) {
        super.fieldData(issueId, issueKey, fieldName, data);
        // Checked after the base class, so a field id that is also a base field feeds both; when a
        // field has several values, the last one wins.
        if (data != null && fieldName.equals(earnedFieldId)) {
            earnedValue = data;
        }
    }

    @Override
    public void issueComplete(Long issueId, String issueKey) {
        super.issueComplete(issueId, issueKey);
        // Cleared only after super.issueComplete, which has already read the value through
        // getEarnedValue; clearing it first would give every issue zero.
        earnedValue = null;
    }

    @Override
    protected BigDecimal getEarnedValue() {
        return earnedValue == null ? BigDecimal.ZERO : getEarnedUnits(earnedFieldId, earnedValue);
    }
}
