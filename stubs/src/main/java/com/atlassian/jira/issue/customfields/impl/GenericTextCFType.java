// Stand-in for Jira's GenericTextCFType: a custom field type holding a text.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;

public class GenericTextCFType extends AbstractSingleFieldType<String>
{
    public GenericTextCFType(CustomFieldValuePersister customFieldValuePersister, GenericConfigManager genericConfigManager)
    {
        super(customFieldValuePersister, genericConfigManager);
    }

    @Override
    public String getSingularObjectFromString(String text)
    {
        return text;
    }
}
