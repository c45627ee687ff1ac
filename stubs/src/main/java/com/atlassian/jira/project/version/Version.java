// Stand-in for Jira's Version: a version of a seed project.
package com.atlassian.jira.project.version;

import com.atlassian.jira.project.Project;

import java.util.Date;

public interface Version
{
    Long getId();

    String getName();

    Date getReleaseDate();

    Project getProject();

    boolean isReleased();

    boolean isArchived();
}
