// Stand-in for Jira's ProjectRoleService: looks up project roles.
package com.atlassian.jira.bc.projectroles;

import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.util.ErrorCollection;

public interface ProjectRoleService
{
    ProjectRole getProjectRole(Long id, ErrorCollection errorCollection);
}
