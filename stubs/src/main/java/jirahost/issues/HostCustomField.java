// Part of the Jira host stand-in: a custom field; its values are kept by its type (in the custom field value persister).
package jirahost.issues;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.issue.customfields.view.CustomFieldParamsImpl;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.history.ChangeItemBean;
import com.atlassian.jira.issue.transport.FieldValuesHolder;
import com.atlassian.jira.issue.util.IssueChangeHolder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class HostCustomField implements CustomField
{
    private final IssueStore store;
    private final Long number;
    private final String name;
    private final String description;
    private final CustomFieldType type;
    private final CustomFieldSearcher searcher;

    public HostCustomField(IssueStore store, Long number, String name, String description, CustomFieldType type, CustomFieldSearcher searcher)
    {
        this.store = store;
        this.number = number;
        this.name = name;
        this.description = description;
        this.type = type;
        this.searcher = searcher;
    }

    @Override
    public String getId()
    {
        return "customfield_" + number;
    }

    @Override
    public Long getIdAsLong()
    {
        return number;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getNameKey()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    @Override
    public CustomFieldType getCustomFieldType()
    {
        return type;
    }

    public CustomFieldSearcher getCustomFieldSearcher()
    {
        return searcher;
    }

    /** The issue's value, as the type reads it. */
    public Object getValue(Issue issue)
    {
        return type == null || issue == null ? null : type.getValueFromIssue(this, issue);
    }

    @Override
    public CustomFieldParams getCustomFieldValues(FieldValuesHolder fieldValuesHolder)
    {
        Object value = fieldValuesHolder == null ? null : fieldValuesHolder.get(getId());
        if (value instanceof CustomFieldParams)
        {
            return (CustomFieldParams) value;
        }
        Collection<?> values = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value)
                : value == null ? Collections.emptyList() : Collections.singletonList(value);
        return new CustomFieldParamsImpl(this, values);
    }

    /** Stores the new value through the type (a null one is removed), records the change and refreshes the issue in the index. */
    @Override
    @SuppressWarnings("unchecked")
    public void updateValue(FieldLayoutItem fieldLayoutItem, Issue issue, ModifiedValue modifiedValue, IssueChangeHolder issueChangeHolder)
    {
        Object newValue = modifiedValue.getNewValue();
        if (newValue instanceof String && type != null)
        {
            newValue = ((String) newValue).isEmpty() ? null : type.getSingularObjectFromString((String) newValue);
        }
        if (type != null && newValue == null)
        {
            store.removeValue(this, issue.getId());
        }
        else if (type != null)
        {
            type.updateValue(this, issue, newValue);
        }
        Object oldValue = modifiedValue.getOldValue();
        ChangeItemBean change = new ChangeItemBean(getName(), null, oldValue == null ? null : String.valueOf(oldValue),
                null, newValue == null ? null : String.valueOf(newValue), IssueStore.now());
        if (issueChangeHolder != null)
        {
            issueChangeHolder.addChangeItem(change);
        }
        // Jira's custom field only adds the change item to the holder and leaves the history, the
        // reindexing and the saving to the issue update that calls it. This stub writes the change
        // history, reindexes the issue and saves the store itself. It also treats an empty string
        // as a removal of the value.
        store.recordChange((IssueImpl) store.issue(issue.getId()), null, Collections.singletonList(change));
        store.reindex(issue.getId());
        store.save();
    }

    @Override
    public String toString()
    {
        return getId();
    }
}
