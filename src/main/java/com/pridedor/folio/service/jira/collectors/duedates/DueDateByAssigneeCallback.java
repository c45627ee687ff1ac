/*
 * Builds an IssuesByAssignee from streamed issue fields: fieldData stores each issue's assignee,
 * remaining estimate and due date, and issueComplete turns them into one IssueDueDate filed under
 * the assignee and then resets them. These three fields are shared between calls, so every
 * fieldData call for an issue must come before that issue's issueComplete.
 */
package com.pridedor.folio.service.jira.collectors.duedates;

import com.pridedor.folio.service.api.EffortService;
import com.pridedor.folio.service.jira.collectors.AbstractIssueDataCallback;
import com.pridedor.folio.util.math.MathUtils;

import java.util.HashSet;
import java.util.Set;

import org.joda.time.LocalDate;

public class DueDateByAssigneeCallback extends AbstractIssueDataCallback<IssuesByAssignee> {
    private IssuesByAssignee issuesByAssignee = new IssuesByAssignee();
    private String assignee;
    private String remainingEstimate;
    private String dueDate;

    public Set<String> getFields() {
        Set<String> fields = new HashSet<String>();
        fields.add("issue_assignee");
        fields.add("timeestimate");
        fields.add("duedate");
        return fields;
    }

    public void fieldData(Long issueId, String issueKey, String fieldName, String data) {
        // Null data leaves the field at null, as it was reset after the previous issue.
        if (data == null) {
            return;
        }
        if (fieldName.equals("timeestimate")) {
            remainingEstimate = data;
        } else if (fieldName.equals("issue_assignee")) {
            this.assignee = data;
        } else if (fieldName.equals("duedate")) {
            dueDate = data;
        }
    }

    @Override
    public void issueComplete(Long issueId, String issueKey) {
        // Issues with no assignee are grouped under "unassigned".
        assignee = assignee == null ? "unassigned" : assignee;
        // The remaining estimate is divided by SECONDS_PER_HOUR at scale 4, and a missing due date
        // stays null, so that issue is skipped by the min and max due-date lookups.
        IssueDueDate issueDueDate = new IssueDueDate(issueKey,
            dueDate != null ? new LocalDate(unFormatDateTime(dueDate)) : null,
            MathUtils.divide(getEstimate(remainingEstimate), EffortService.SECONDS_PER_HOUR, 4));
        issuesByAssignee.addIssue(assignee, issueDueDate);
        // Reset so values from this issue cannot carry over to the next one.
        remainingEstimate = null;
        dueDate = null;
        assignee = null;
    }

    public IssuesByAssignee getData() {
        return issuesByAssignee;
    }
}
