// Stand-in for Jira's SearchInputTransformer: converts between a searcher's form values and JQL.
package com.atlassian.jira.issue.search.searchers.transformer;

import com.atlassian.jira.issue.search.SearchContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.Query;

public interface SearchInputTransformer
{
    boolean doRelevantClausesFitFilterForm(ApplicationUser user, Query query, SearchContext searchContext);
}
