// Part of the Jira host stand-in: an issue type, status, resolution or priority of the seed data.
package jirahost.issues;

import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.status.Status;

public class HostConstant implements IssueType, Status
{
    private final String id;
    private final String name;
    private final String iconUrl;
    private final boolean flag;
    private final Integer transition;

    /**
     * @param flag a sub-task type, a status that resolves the issue, or the default priority
     * @param transition the workflow action id that moves an issue into this status, if any
     */
    public HostConstant(String id, String name, String iconUrl, boolean flag, Integer transition)
    {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
        this.flag = flag;
        this.transition = transition;
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public String getName()
    {
        return name;
    }

    /**
     * Returns the plain name; Jira gives the name translated for the user's locale.
     */
    @Override
    public String getNameTranslation()
    {
        return name;
    }

    @Override
    public String getIconUrl()
    {
        return iconUrl;
    }

    public boolean isSubTask()
    {
        return flag;
    }

    public boolean isResolving()
    {
        return flag;
    }

    public boolean isDefault()
    {
        return flag;
    }

    public Integer getTransition()
    {
        return transition;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
