// Stand-in for Jira's ManagedConfigurationItemService: the managed state of configuration items.
package com.atlassian.jira.config.managedconfiguration;

import com.atlassian.jira.issue.fields.CustomField;

public interface ManagedConfigurationItemService
{
    ManagedConfigurationItem getManagedCustomField(CustomField customField);

    void updateManagedConfigurationItem(ManagedConfigurationItem item);
}
