// Stand-in for Jira's SearchService: parses, validates, prints and runs JQL over the stand-in's issues.
package com.atlassian.jira.bc.issue.search;

import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.jql.context.QueryContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;

/**
 * Jira's SearchService has further members, such as searchCount and getQueryString, that this stub
 * leaves out.
 */
public interface SearchService
{
    ParseResult parseQuery(ApplicationUser searcher, String query);

    MessageSet validateQuery(ApplicationUser searcher, Query query);

    QueryContext getQueryContext(ApplicationUser searcher, Query query);

    String getJqlString(Query query);

    SearchResults search(ApplicationUser searcher, Query query, PagerFilter pager) throws SearchException;

    final class ParseResult
    {
        private final Query query;
        private final MessageSet errors;

        public ParseResult(Query query, MessageSet errors)
        {
            this.query = query;
            this.errors = errors;
        }

        public Query getQuery()
        {
            return query;
        }

        public MessageSet getErrors()
        {
            return errors;
        }

        public boolean isValid()
        {
            return !errors.hasAnyErrors();
        }
    }
}
