// Replacement for the platform add-on's IssueFilterProjectShare: a filter shared with a project, or with one role of it.
package com.pridedor.platform.api.issue;

public interface IssueFilterProjectShare extends IssueFilterShare
{
    Long getProjectId();

    /** Null when shared with the whole project. */
    Long getProjectRoleId();
}
