// Stand-in for Jira's APKeys: the keys of Jira's application properties.
package com.atlassian.jira.config.properties;

public final class APKeys
{
    public static final String JIRA_BASEURL = "jira.baseurl";

    private APKeys()
    {
    }
}
