// Part of the Jira host stand-in: the CustomFieldManager over the IssueStore. The plug-in's custom field types and
// searchers are registered by whoever loads its customfield-type and customfield-searcher modules.
package jirahost.issues;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.impl.AbstractSingleFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.ArrayList;
import java.util.List;

import org.ofbiz.core.entity.GenericEntityException;

public class HostCustomFieldManager implements CustomFieldManager
{
    private final IssueStore store;

    public HostCustomFieldManager(IssueStore store)
    {
        this.store = store;
    }

    /** Makes a custom field type known under its module key (plug-in key:module key), which it takes if it has none. */
    public void registerCustomFieldType(String key, CustomFieldType type)
    {
        if (type instanceof AbstractSingleFieldType && type.getKey() == null)
        {
            ((AbstractSingleFieldType<?>) type).setKey(key);
        }
        store.registerCustomFieldType(key, type);
    }

    /** Makes a custom field searcher known under its module key, for the type with the given key. */
    public void registerCustomFieldSearcher(String key, CustomFieldSearcher searcher, String customFieldTypeKey)
    {
        store.registerCustomFieldSearcher(key, searcher, customFieldTypeKey);
    }

    @Override
    public List<CustomField> getCustomFieldObjects()
    {
        return new ArrayList<CustomField>(store.customFields());
    }

    @Override
    public CustomField getCustomFieldObject(String id)
    {
        return id != null && id.startsWith("customfield_") ? store.customField(id) : null;
    }

    @Override
    public CustomField getCustomFieldObject(Long id)
    {
        return id == null ? null : store.customField("customfield_" + id);
    }

    /**
     * Empty, as reads go to the store; Jira reloads its custom field cache here.
     */
    @Override
    public void refresh()
    {
    }

    @Override
    public CustomFieldType getCustomFieldType(String key)
    {
        return store.customFieldType(key);
    }

    @Override
    public List<CustomFieldSearcher> getCustomFieldSearchers(CustomFieldType customFieldType)
    {
        return store.customFieldSearchers(customFieldType);
    }

    @Override
    public CustomFieldSearcher getCustomFieldSearcher(String key)
    {
        return store.customFieldSearcher(key);
    }

    /**
     * Ignores contexts and issue types, from which Jira builds the field's configuration scheme.
     */
    @Override
    public CustomField createCustomField(String fieldName, String description, CustomFieldType fieldType, CustomFieldSearcher searcher,
            List<JiraContextNode> contexts, List<IssueType> issueTypes) throws GenericEntityException
    {
        if (fieldType == null || fieldName == null)
        {
            throw new GenericEntityException("A custom field needs a name and a known type.");
        }
        return store.createCustomField(fieldName, description, fieldType, searcher);
    }
}
