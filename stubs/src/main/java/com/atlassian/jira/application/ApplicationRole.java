// Stand-in for Jira's ApplicationRole: an application (e.g. Jira Software) and the groups that may use it.
package com.atlassian.jira.application;

import com.atlassian.crowd.embedded.api.Group;

import java.util.Set;

/**
 * Jira's ApplicationRole also has a key and a name; this stub has only groups.
 */
public interface ApplicationRole
{
    Set<Group> getGroups();
}
