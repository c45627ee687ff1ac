// Stand-in for Jira's ShareTypeFactory: the share types (global, group, project) and their order.
package com.atlassian.jira.sharing.type;

import com.atlassian.jira.sharing.SharePermission;

import java.util.Collection;
import java.util.Comparator;

public interface ShareTypeFactory
{
    Collection<ShareType> getAllShareTypes();

    ShareType getShareType(ShareType.Name type);

    /** Global shares first, then project, then group shares, each by parameter. */
    Comparator<SharePermission> getPermissionComparator();
}
