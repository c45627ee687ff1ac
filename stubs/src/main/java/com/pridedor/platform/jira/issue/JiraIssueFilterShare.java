// Replacement for the platform add-on's JiraIssueFilterShare: a share of a saved filter (Jira's SharePermission).
package com.pridedor.platform.jira.issue;

import com.atlassian.jira.sharing.SharePermission;
import com.atlassian.jira.sharing.type.ShareType;
import com.pridedor.platform.api.issue.IssueFilterGroupShare;
import com.pridedor.platform.api.issue.IssueFilterProjectShare;
import com.pridedor.platform.api.issue.IssueFilterPublicShare;
import com.pridedor.platform.api.issue.IssueFilterShare;

/** A group share names the group in param1; a project share the project id in param1 and the role id (if any) in param2. */
public class JiraIssueFilterShare implements IssueFilterShare
{
    private final SharePermission sharePermission;

    public JiraIssueFilterShare(SharePermission sharePermission)
    {
        this.sharePermission = sharePermission;
    }

    public static JiraIssueFilterShare of(SharePermission permission)
    {
        if (ShareType.Name.GLOBAL.equals(permission.getType()))
        {
            return new PublicShare(permission);
        }
        if (ShareType.Name.GROUP.equals(permission.getType()))
        {
            return new GroupShare(permission);
        }
        if (ShareType.Name.PROJECT.equals(permission.getType()))
        {
            return new ProjectShare(permission);
        }
        return new JiraIssueFilterShare(permission);
    }

    public SharePermission getSharePermission()
    {
        return sharePermission;
    }

    @Override
    public String getType()
    {
        return sharePermission.getType() == null ? null : sharePermission.getType().get();
    }

    static class PublicShare extends JiraIssueFilterShare implements IssueFilterPublicShare
    {
        PublicShare(SharePermission permission)
        {
            super(permission);
        }
    }

    static class GroupShare extends JiraIssueFilterShare implements IssueFilterGroupShare
    {
        GroupShare(SharePermission permission)
        {
            super(permission);
        }

        @Override
        public String getGroupName()
        {
            return getSharePermission().getParam1();
        }
    }

    static class ProjectShare extends JiraIssueFilterShare implements IssueFilterProjectShare
    {
        ProjectShare(SharePermission permission)
        {
            super(permission);
        }

        @Override
        public Long getProjectId()
        {
            return toLong(getSharePermission().getParam1());
        }

        @Override
        public Long getProjectRoleId()
        {
            return toLong(getSharePermission().getParam2());
        }

        private static Long toLong(String text)
        {
            return text == null || text.trim().isEmpty() ? null : Long.valueOf(text.trim());
        }
    }
}
