// Stand-in for Jira's FieldVisibilityManager: whether fields are hidden by the projects' field configurations.
package com.atlassian.jira.web;

public interface FieldVisibilityManager
{
    boolean isFieldHiddenInAllSchemes(Long projectId, String fieldId);
}
