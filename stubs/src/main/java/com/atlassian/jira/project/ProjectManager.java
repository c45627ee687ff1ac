// Stand-in for Jira's ProjectManager: the projects of the seed data, in memory.
package com.atlassian.jira.project;

public interface ProjectManager
{
    Project getProjectObj(Long id);

    Project getProjectByCurrentKeyIgnoreCase(String projectKey);
}
