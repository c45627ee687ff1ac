// Stand-in for Jira's CustomFieldManager: the custom fields of the seed data and those created at run time, in memory.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.List;

import org.ofbiz.core.entity.GenericEntityException;

public interface CustomFieldManager
{
    List<CustomField> getCustomFieldObjects();

    /** By id, e.g. "customfield_10000". */
    CustomField getCustomFieldObject(String id);

    CustomField getCustomFieldObject(Long id);

    void refresh();

    /** The registered custom field type with this module key, or null. */
    CustomFieldType getCustomFieldType(String key);

    List<CustomFieldSearcher> getCustomFieldSearchers(CustomFieldType customFieldType);

    CustomFieldSearcher getCustomFieldSearcher(String key);

    CustomField createCustomField(String fieldName, String description, CustomFieldType fieldType, CustomFieldSearcher customFieldSearcher,
            List<JiraContextNode> contexts, List<IssueType> issueTypes) throws GenericEntityException;
}
