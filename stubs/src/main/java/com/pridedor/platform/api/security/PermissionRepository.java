// Replacement for the platform add-on's PermissionRepository: the host projects in which a user holds project permissions.
package com.pridedor.platform.api.security;

import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.jira.user.JiraUserUtils;

import java.util.LinkedHashSet;
import java.util.Set;

import jirahost.issues.IssueStore;
import jirahost.issues.ProjectImpl;

public class PermissionRepository
{
    private final IssueStore store;
    private final PermissionManager permissionManager;

    public PermissionRepository(IssueStore store, PermissionManager permissionManager)
    {
        this.store = store;
        this.permissionManager = permissionManager;
    }

    /** The projects in which the user holds every one of the permissions (by key, e.g. BROWSE_PROJECTS). */
    public Set<ProjectIdentifier> getProjectPermissions(TempoUser user, String[] permissionKeys)
    {
        ApplicationUser applicationUser = JiraUserUtils.toApplicationUser(user);
        Set<ProjectIdentifier> projects = new LinkedHashSet<ProjectIdentifier>();
        for (ProjectImpl project : store.projects())
        {
            boolean holdsAll = true;
            for (String key : permissionKeys)
            {
                holdsAll = holdsAll && permissionManager.hasPermission(new ProjectPermissionKey(key), project, applicationUser);
            }
            if (holdsAll)
            {
                projects.add(new ProjectIdentifier(project.getId(), project.getKey()));
            }
        }
        return projects;
    }

    public static final class ProjectIdentifier
    {
        private final Long id;
        private final String key;

        public ProjectIdentifier(Long id, String key)
        {
            this.id = id;
            this.key = key;
        }

        public Long getId()
        {
            return id;
        }

        public String getKey()
        {
            return key;
        }

        @Override
        public boolean equals(Object other)
        {
            return other instanceof ProjectIdentifier && id.equals(((ProjectIdentifier) other).id);
        }

        @Override
        public int hashCode()
        {
            return id.hashCode();
        }
    }
}
