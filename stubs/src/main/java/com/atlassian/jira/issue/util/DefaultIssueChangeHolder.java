// Stand-in for Jira's DefaultIssueChangeHolder: a list of field changes.
package com.atlassian.jira.issue.util;

import com.atlassian.jira.issue.history.ChangeItemBean;

import java.util.ArrayList;
import java.util.List;

public class DefaultIssueChangeHolder implements IssueChangeHolder
{
    private final List<ChangeItemBean> changeItems = new ArrayList<ChangeItemBean>();

    @Override
    public void addChangeItem(ChangeItemBean changeItemBean)
    {
        changeItems.add(changeItemBean);
    }

    @Override
    public List<ChangeItemBean> getChangeItems()
    {
        return changeItems;
    }
}
