// Stand-in for Jira's ShareTypeFactory implementation: global shares reach everyone, group shares the group's members,
// project shares every user (the stand-in has no project permissions).
package com.atlassian.jira.sharing.type;

import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.sharing.SharePermission;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefaultShareTypeFactory implements ShareTypeFactory
{
    private static final List<ShareType.Name> ORDER = Arrays.asList(ShareType.Name.GLOBAL, ShareType.Name.PROJECT, ShareType.Name.GROUP);

    private final Map<ShareType.Name, ShareType> types = new LinkedHashMap<ShareType.Name, ShareType>();

    public DefaultShareTypeFactory(final GroupManager groupManager, final ProjectManager projectManager)
    {
        add(ShareType.Name.GLOBAL, (user, permission) -> true);
        add(ShareType.Name.GROUP, (user, permission) -> user != null
                && groupManager.getGroupNamesForUser(user.getName()).contains(permission.getParam1()));
        // The role id in param2 is ignored and only the project's existence is checked, while Jira
        // requires the user to be in that role or to be able to browse the project.
        add(ShareType.Name.PROJECT, (user, permission) -> user != null && permission.getParam1() != null
                && projectManager.getProjectObj(Long.valueOf(permission.getParam1())) != null);
    }

    private void add(final ShareType.Name name, final ShareTypePermissionChecker checker)
    {
        types.put(name, new ShareType()
        {
            @Override
            public Name getType()
            {
                return name;
            }

            @Override
            public ShareTypePermissionChecker getPermissionsChecker()
            {
                return checker;
            }
        });
    }

    @Override
    public Collection<ShareType> getAllShareTypes()
    {
        return types.values();
    }

    @Override
    public ShareType getShareType(ShareType.Name type)
    {
        return types.get(type);
    }

    @Override
    public Comparator<SharePermission> getPermissionComparator()
    {
        return Comparator.<SharePermission>comparingInt(permission -> ORDER.indexOf(permission.getType()))
                .thenComparing(permission -> permission.getParam1() == null ? "" : permission.getParam1())
                .thenComparing(permission -> permission.getParam2() == null ? "" : permission.getParam2());
    }
}
