// Stand-in for Jira's ChangeHistory: the field changes one user made to one issue at one time.
package com.atlassian.jira.issue.changehistory;

import com.atlassian.jira.issue.history.ChangeItemBean;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChangeHistory
{
    private final Long id;
    private final Long issueId;
    private final String authorKey;
    private final Timestamp created;
    private final List<ChangeItemBean> items;

    public ChangeHistory(Long id, Long issueId, String authorKey, Timestamp created, List<ChangeItemBean> items)
    {
        this.id = id;
        this.issueId = issueId;
        this.authorKey = authorKey;
        this.created = created;
        // The items are fixed at construction, whereas Jira's ChangeHistory loads its change items
        // from the database when asked.
        this.items = Collections.unmodifiableList(new ArrayList<ChangeItemBean>(items));
    }

    public Long getId()
    {
        return id;
    }

    public Long getIssueId()
    {
        return issueId;
    }

    public String getAuthorKey()
    {
        return authorKey;
    }

    public Timestamp getTimePerformed()
    {
        return created;
    }

    public List<ChangeItemBean> getChangeItemBeans()
    {
        return items;
    }
}
