// Stand-in for Jira's SharePermission: one share of an entity (global, to a group, or to a project and role).
package com.atlassian.jira.sharing;

import com.atlassian.jira.sharing.type.ShareType;

public interface SharePermission
{
    Long getId();

    ShareType.Name getType();

    /** The group name, or the project id. */
    String getParam1();

    /** The project role id, if any. */
    String getParam2();
}
