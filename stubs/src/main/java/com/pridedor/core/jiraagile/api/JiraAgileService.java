// Replacement for the core add-on's JiraAgileService: the Jira Agile custom fields among the host's custom fields.
package com.pridedor.core.jiraagile.api;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;

public class JiraAgileService
{
    static final String EPIC_STATUS_TYPE = "com.pyxis.greenhopper.jira:gh-epic-status";

    private final CustomFieldManager customFieldManager;

    public JiraAgileService(CustomFieldManager customFieldManager)
    {
        this.customFieldManager = customFieldManager;
    }

    /** The field of Jira Agile's epic status type, else one named "Epic Status"; null when the host has none. */
    public CustomField getEpicStatusCF()
    {
        CustomField byName = null;
        for (CustomField field : customFieldManager.getCustomFieldObjects())
        {
            if (field.getCustomFieldType() != null && EPIC_STATUS_TYPE.equals(field.getCustomFieldType().getKey()))
            {
                return field;
            }
            if (byName == null && "Epic Status".equalsIgnoreCase(field.getName()))
            {
                byName = field;
            }
        }
        return byName;
    }
}
