// Part of the Jira host stand-in: a project of the seed data (or created at run time).
package jirahost.issues;

import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

public class ProjectImpl implements Project
{
    private final Long id;
    private final String key;
    private final String name;
    private final String description;
    private final String leadKey;
    private final List<IssueType> issueTypes;

    public ProjectImpl(Long id, String key, String name, String description, String leadKey, List<? extends IssueType> issueTypes)
    {
        this.id = id;
        this.key = key;
        this.name = name;
        this.description = description;
        this.leadKey = leadKey;
        this.issueTypes = new ArrayList<IssueType>(issueTypes);
    }

    @Override
    public Long getId()
    {
        return id;
    }

    @Override
    public String getKey()
    {
        return key;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public String getLeadUserKey()
    {
        return leadKey;
    }

    @Override
    public Collection<IssueType> getIssueTypes()
    {
        return issueTypes;
    }

    @Override
    public GenericValue getGenericValue()
    {
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        fields.put("id", id);
        fields.put("key", key);
        fields.put("name", name);
        fields.put("lead", leadKey);
        fields.put("description", description);
        return new GenericValue("Project", fields);
    }

    @Override
    public String toString()
    {
        return key;
    }
}
