// Stand-in for Jira's QueryContext: the projects and issue types a query names (all when it names none).
package com.atlassian.jira.jql.context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class QueryContext
{
    private final Collection<ProjectIssueTypeContexts> contexts;

    public QueryContext(Collection<ProjectIssueTypeContexts> contexts)
    {
        this.contexts = Collections.unmodifiableList(new ArrayList<ProjectIssueTypeContexts>(contexts));
    }

    public Collection<ProjectIssueTypeContexts> getProjectIssueTypeContexts()
    {
        return contexts;
    }

    /** A project (or all) with the issue types of it the query names (or all). */
    public static class ProjectIssueTypeContexts
    {
        private final ProjectContext projectContext;
        private final Collection<IssueTypeContext> issueTypeContexts;

        public ProjectIssueTypeContexts(ProjectContext projectContext, Collection<IssueTypeContext> issueTypeContexts)
        {
            this.projectContext = projectContext;
            this.issueTypeContexts = Collections.unmodifiableList(new ArrayList<IssueTypeContext>(issueTypeContexts));
        }

        public ProjectContext getProjectContext()
        {
            return projectContext;
        }

        public Collection<IssueTypeContext> getIssueTypeContexts()
        {
            return issueTypeContexts;
        }
    }
}
