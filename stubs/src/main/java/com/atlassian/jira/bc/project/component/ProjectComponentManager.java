// Stand-in for Jira's ProjectComponentManager: the components of the seed projects.
package com.atlassian.jira.bc.project.component;

import com.atlassian.jira.bc.EntityNotFoundException;

public interface ProjectComponentManager
{
    ProjectComponent find(Long id) throws EntityNotFoundException;
}
