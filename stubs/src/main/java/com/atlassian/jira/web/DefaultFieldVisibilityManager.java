// Stand-in for Jira's FieldVisibilityManager implementation: the stand-in hides no field.
package com.atlassian.jira.web;

public class DefaultFieldVisibilityManager implements FieldVisibilityManager
{
    @Override
    public boolean isFieldHiddenInAllSchemes(Long projectId, String fieldId)
    {
        return false;
    }
}
