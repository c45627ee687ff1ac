// Part of the Jira host stand-in: a system field of the issues (labels, summary, ...).
package jirahost.issues;

import com.atlassian.jira.issue.fields.Field;

public class HostField implements Field
{
    private final String id;
    private final String name;

    public HostField(String id, String name)
    {
        this.id = id;
        this.name = name;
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
     * Jira gives an i18n key.
     */
    @Override
    public String getNameKey()
    {
        return name;
    }
}
