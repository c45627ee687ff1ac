// Stand-in for Jira's StatisticAccessorBean: counts the issues of a saved filter per value of a field.
package com.atlassian.jira.web.bean;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.user.ApplicationUser;

import java.util.LinkedHashMap;
import java.util.Map;

import jirahost.issues.IssueImpl;

public class StatisticAccessorBean
{
    private final ApplicationUser user;
    private final SearchRequest filter;

    public StatisticAccessorBean(ApplicationUser user, SearchRequest filter)
    {
        this.user = user;
        this.filter = filter;
    }

    /**
     * Issue counts keyed by the field's values: Label for "labels", Status, IssueType, Project, ProjectComponent and
     * Version objects for status, issuetype, project, components and fixVersions, user keys for assignee and reporter,
     * and the values of a custom field by its id.
     */
    public Map<Object, Integer> getAllFilterBy(String fieldId) throws SearchException
    {
        Map<Object, Integer> counts = new LinkedHashMap<Object, Integer>();
        SearchService searchService = ComponentAccessor.getComponent(SearchService.class);
        for (Issue issue : searchService.search(user, filter.getQuery(), PagerFilter.getUnlimitedFilter()).getIssues())
        {
            for (Object value : ((IssueImpl) issue).getFieldValues(fieldId))
            {
                Integer count = counts.get(value);
                counts.put(value, count == null ? 1 : count + 1);
            }
        }
        return counts;
    }
}
