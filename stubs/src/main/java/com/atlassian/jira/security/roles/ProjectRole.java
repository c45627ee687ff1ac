// Stand-in for Jira's ProjectRole: a role users and groups play in projects.
package com.atlassian.jira.security.roles;

public interface ProjectRole
{
    Long getId();

    String getName();
}
