// Part of the Jira host stand-in: the SearchService, JQL over the IssueStore (every user sees every issue).
package jirahost.issues;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.jql.context.QueryContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.util.MessageSetImpl;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;

import java.util.ArrayList;
import java.util.List;

public class HostSearchService implements SearchService
{
    private final IssueStore store;

    public HostSearchService(IssueStore store)
    {
        this.store = store;
    }

    @Override
    public ParseResult parseQuery(ApplicationUser searcher, String query)
    {
        MessageSetImpl errors = new MessageSetImpl();
        try
        {
            return new ParseResult(store.jql().parse(query), errors);
        }
        catch (Jql.ParseException e)
        {
            errors.addErrorMessage(e.getMessage());
            return new ParseResult(null, errors);
        }
    }

    @Override
    public MessageSet validateQuery(ApplicationUser searcher, Query query)
    {
        MessageSetImpl messages = new MessageSetImpl();
        for (String error : store.jql().validate(query))
        {
            messages.addErrorMessage(error);
        }
        return messages;
    }

    @Override
    public QueryContext getQueryContext(ApplicationUser searcher, Query query)
    {
        return store.jql().context(query);
    }

    @Override
    public String getJqlString(Query query)
    {
        // A query built from clauses without a JQL string gives null here, whereas Jira generates
        // the JQL string from the query's clauses.
        return query == null ? "" : query.getQueryString();
    }

    @Override
    public SearchResults search(ApplicationUser searcher, Query query, PagerFilter pager)
    {
        List<IssueImpl> found = store.jql().search(query, searcher);
        int start = Math.min(pager == null ? 0 : pager.getStart(), found.size());
        int end = pager == null ? found.size() : (int) Math.min((long) start + pager.getMax(), found.size());
        return new SearchResults(new ArrayList<Issue>(found.subList(start, end)), start, found.size());
    }
}
