// Stand-in for Jira's DefaultJiraHome: the host's home directory (system property jirahost.home, else ./target/jirahost).
package com.atlassian.jira.config.util;

import java.io.File;

public class DefaultJiraHome
{
    public String getLocalHomePath()
    {
        return new File(System.getProperty("jirahost.home", "target/jirahost")).getAbsolutePath();
    }
}
