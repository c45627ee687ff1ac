// Part of the Jira host stand-in: the one implementation of Issue and MutableIssue, kept by the IssueStore.
package jirahost.issues;

import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.label.Label;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.Project;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class IssueImpl implements MutableIssue
{
    private final IssueStore store;
    private final Long id;
    private final ProjectImpl project;
    private final long number;
    HostConstant type;
    HostConstant status;
    HostConstant resolution;
    HostConstant priority;
    String summary;
    String description;
    String assigneeKey;
    String reporterKey;
    final Set<String> labels = new LinkedHashSet<String>();
    final List<ProjectComponent> components = new ArrayList<ProjectComponent>();
    final List<VersionImpl> fixVersions = new ArrayList<VersionImpl>();
    Long originalEstimate;
    Long estimate;
    Long timeSpent;
    Long parentId;
    Timestamp created;
    Timestamp updated;
    Timestamp dueDate;
    Timestamp resolutionDate;

    IssueImpl(IssueStore store, Long id, ProjectImpl project, long number)
    {
        this.store = store;
        this.id = id;
        this.project = project;
        this.number = number;
    }

    @Override
    public Long getId()
    {
        return id;
    }

    @Override
    public String getKey()
    {
        return project.getKey() + "-" + number;
    }

    public long getNumber()
    {
        return number;
    }

    @Override
    public String getSummary()
    {
        return summary;
    }

    public String getDescription()
    {
        return description;
    }

    @Override
    public Long getProjectId()
    {
        return project.getId();
    }

    public Project getProjectObject()
    {
        return project;
    }

    @Override
    public IssueType getIssueType()
    {
        return type;
    }

    @Override
    public String getIssueTypeId()
    {
        return type.getId();
    }

    @Override
    public Status getStatus()
    {
        return status;
    }

    @Override
    public String getStatusId()
    {
        return status.getId();
    }

    public HostConstant getResolution()
    {
        return resolution;
    }

    public HostConstant getPriority()
    {
        return priority;
    }

    @Override
    public String getAssigneeId()
    {
        return assigneeKey;
    }

    public String getReporterId()
    {
        return reporterKey;
    }

    @Override
    public Long getEstimate()
    {
        return estimate;
    }

    @Override
    public Long getOriginalEstimate()
    {
        return originalEstimate;
    }

    public Long getTimeSpent()
    {
        return timeSpent;
    }

    @Override
    public Timestamp getDueDate()
    {
        return dueDate;
    }

    @Override
    public Timestamp getCreated()
    {
        return created;
    }

    public Timestamp getUpdated()
    {
        return updated;
    }

    public Timestamp getResolutionDate()
    {
        return resolutionDate;
    }

    @Override
    public Set<Label> getLabels()
    {
        Set<Label> result = new LinkedHashSet<Label>();
        for (String label : labels)
        {
            result.add(new Label(id, label));
        }
        return result;
    }

    public Collection<ProjectComponent> getComponents()
    {
        return Collections.unmodifiableList(components);
    }

    public Collection<VersionImpl> getFixVersions()
    {
        return Collections.unmodifiableList(fixVersions);
    }

    @Override
    public boolean isCreated()
    {
        return store.issue(id) != null;
    }

    @Override
    public boolean isSubTask()
    {
        return parentId != null;
    }

    public Long getParentId()
    {
        return parentId;
    }

    @Override
    public Issue getParentObject()
    {
        return parentId == null ? null : store.issue(parentId);
    }

    @Override
    public Collection<Issue> getSubTaskObjects()
    {
        List<Issue> subTasks = new ArrayList<Issue>();
        for (IssueImpl issue : store.issues())
        {
            // Sub-tasks are found by scanning every stored issue for this parent id, in the
            // store's order. Jira keeps sub-tasks as issue links instead.
            if (id.equals(issue.parentId))
            {
                subTasks.add(issue);
            }
        }
        return subTasks;
    }

    @Override
    public Object getCustomFieldValue(CustomField customField)
    {
        return customField == null || customField.getCustomFieldType() == null ? null
                : customField.getCustomFieldType().getValueFromIssue(customField, this);
    }

    /**
     * The values of a field as objects: Label for labels, the constants, Project, ProjectComponent and Version
     * objects, user keys for assignee and reporter, and the values of a custom field by its id.
     */
    public List<Object> getFieldValues(String fieldId)
    {
        List<Object> values = new ArrayList<Object>();
        if ("labels".equals(fieldId))
        {
            values.addAll(getLabels());
        }
        else if ("status".equals(fieldId))
        {
            values.add(status);
        }
        else if ("issuetype".equals(fieldId))
        {
            values.add(type);
        }
        else if ("project".equals(fieldId))
        {
            values.add(project);
        }
        else if ("components".equals(fieldId))
        {
            values.addAll(components);
        }
        else if ("fixVersions".equals(fieldId))
        {
            values.addAll(fixVersions);
        }
        else if ("assignee".equals(fieldId) || "reporter".equals(fieldId))
        {
            String key = "assignee".equals(fieldId) ? assigneeKey : reporterKey;
            if (key != null)
            {
                values.add(key);
            }
        }
        else
        {
            Object value = getCustomFieldValue(store.customField(fieldId));
            if (value instanceof Collection)
            {
                values.addAll((Collection<?>) value);
            }
            else if (value != null)
            {
                values.add(value);
            }
        }
        return values;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof IssueImpl && id.equals(((IssueImpl) other).id);
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }

    @Override
    public String toString()
    {
        return getKey();
    }
}
