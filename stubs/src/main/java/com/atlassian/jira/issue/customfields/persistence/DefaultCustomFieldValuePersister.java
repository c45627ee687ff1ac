// Stand-in for Jira's custom field value store: values per field id and issue id, in memory.
package com.atlassian.jira.issue.customfields.persistence;

import com.atlassian.jira.issue.fields.CustomField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultCustomFieldValuePersister implements CustomFieldValuePersister
{
    private final Map<String, Map<Long, List<Object>>> values = new ConcurrentHashMap<String, Map<Long, List<Object>>>();

    @Override
    public List<Object> getValues(CustomField field, Long issueId)
    {
        Map<Long, List<Object>> byIssue = values.get(field.getId());
        List<Object> stored = byIssue == null ? null : byIssue.get(issueId);
        return stored == null ? Collections.emptyList() : new ArrayList<Object>(stored);
    }

    @Override
    public void updateValues(CustomField field, Long issueId, Collection<?> newValues)
    {
        Map<Long, List<Object>> byIssue = values.computeIfAbsent(field.getId(), k -> new ConcurrentHashMap<Long, List<Object>>());
        if (newValues == null || newValues.isEmpty())
        {
            byIssue.remove(issueId);
        }
        else
        {
            byIssue.put(issueId, new ArrayList<Object>(newValues));
        }
    }
}
