// Stand-in for Jira's CustomFieldRenderer: the base of a custom field searcher's form renderer.
package com.atlassian.jira.issue.customfields.searchers.renderer;

import com.atlassian.jira.issue.customfields.CustomFieldValueProvider;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.ClauseNames;
import com.atlassian.jira.plugin.customfield.CustomFieldSearcherModuleDescriptor;
import com.atlassian.jira.web.FieldVisibilityManager;

public class CustomFieldRenderer
{
    private final CustomField field;

    public CustomFieldRenderer(ClauseNames clauseNames, CustomFieldSearcherModuleDescriptor customFieldSearcherModuleDescriptor,
            CustomField field, CustomFieldValueProvider customFieldValueProvider, FieldVisibilityManager fieldVisibilityManager)
    {
        // Keeps only the field, whereas Jira's renderer uses the other arguments to render the
        // search form.
        this.field = field;
    }

    protected CustomField getField()
    {
        return field;
    }
}
