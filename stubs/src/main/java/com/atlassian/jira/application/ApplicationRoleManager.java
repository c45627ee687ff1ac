// Stand-in for Jira's ApplicationRoleManager: the host's application roles.
package com.atlassian.jira.application;

import java.util.Set;

public interface ApplicationRoleManager
{
    Set<ApplicationRole> getRoles();
}
