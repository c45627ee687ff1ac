// Replacement for the core add-on's PermissionCheckService: a user's project permissions on an issue, from the host's permissions.
package com.pridedor.core.permission.api;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

import org.apache.commons.lang3.StringUtils;

public class PermissionCheckService
{
    private final UserManager userManager;
    private final IssueManager issueManager;
    private final ProjectManager projectManager;
    private final PermissionManager permissionManager;

    public PermissionCheckService(UserManager userManager, IssueManager issueManager, ProjectManager projectManager,
                                  PermissionManager permissionManager)
    {
        this.userManager = userManager;
        this.issueManager = issueManager;
        this.projectManager = projectManager;
        this.permissionManager = permissionManager;
    }

    /** Whether the user holds every one of the project permission keys in the project of the issue (given by id or key). */
    public boolean hasPermissionsOnIssue(String userKey, String issueIdOrKey, String[] permissionKeys)
    {
        ApplicationUser user = userKey == null ? null : userManager.getUserByKey(userKey);
        Issue issue = issueIdOrKey == null ? null
                : StringUtils.isNumeric(issueIdOrKey) ? issueManager.getIssueObject(Long.valueOf(issueIdOrKey)) : issueManager.getIssueObject(issueIdOrKey);
        Project project = issue == null ? null : projectManager.getProjectObj(issue.getProjectId());
        if (user == null || project == null)
        {
            return false;
        }
        for (String permissionKey : permissionKeys)
        {
            if (!permissionManager.hasPermission(new ProjectPermissionKey(permissionKey), project, user))
            {
                return false;
            }
        }
        return true;
    }
}
