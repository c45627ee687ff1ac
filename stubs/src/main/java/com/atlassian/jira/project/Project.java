// Stand-in for Jira's Project: a project of the seed data.
package com.atlassian.jira.project;

import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.Collection;

import org.ofbiz.core.entity.GenericValue;

public interface Project
{
    Long getId();

    String getKey();

    String getName();

    Collection<IssueType> getIssueTypes();

    GenericValue getGenericValue();
}
