// Replacement for the core add-on's TempoFieldLayoutManager: the field layout of an issue, holding every field the host knows.
package com.pridedor.core.fields.api;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;

/** The host has one screen for all issues: a field is on it when the host knows the field. */
public class TempoFieldLayoutManager
{
    private final FieldManager fieldManager;

    public TempoFieldLayoutManager(FieldManager fieldManager)
    {
        this.fieldManager = fieldManager;
    }

    /** Null for a null issue. */
    public FieldLayout getFieldLayout(Issue issue)
    {
        if (issue == null)
        {
            return null;
        }
        return new FieldLayout()
        {
            @Override
            public FieldLayoutItem getFieldLayoutItem(String fieldId)
            {
                return fieldId != null && fieldManager.getField(fieldId) != null ? new FieldLayoutItem()
                {
                } : null;
            }
        };
    }
}
