// Stand-in for Jira's ManagedConfigurationItemService: managed states by item id, in memory.
package com.atlassian.jira.config.managedconfiguration;

import com.atlassian.jira.issue.fields.CustomField;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultManagedConfigurationItemService implements ManagedConfigurationItemService
{
    /**
     * Kept only in memory, lost on restart; Jira persists these states.
     */
    private final Map<String, ManagedConfigurationItem> items = new ConcurrentHashMap<String, ManagedConfigurationItem>();

    @Override
    public ManagedConfigurationItem getManagedCustomField(CustomField customField)
    {
        ManagedConfigurationItem item = items.get(customField.getId());
        return item != null ? item : new ManagedConfigurationItem(customField.getId(), false, ConfigurationItemAccessLevel.ADMIN);
    }

    @Override
    public void updateManagedConfigurationItem(ManagedConfigurationItem item)
    {
        items.put(item.getItemId(), item);
    }
}
