// Stand-in for Jira's SearchRequestService: the saved filters a user owns, favours, may see, creates and updates.
package com.atlassian.jira.bc.filter;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.sharing.search.SharedEntitySearchParameters;
import com.atlassian.jira.sharing.search.SharedEntitySearchResult;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

public interface SearchRequestService
{
    Collection<SearchRequest> getFavouriteFilters(ApplicationUser user);

    Collection<SearchRequest> getOwnedFilters(ApplicationUser user);

    /** The filter when the context's user may see it, else null with an error in the context. */
    SearchRequest getFilter(JiraServiceContext serviceCtx, Long filterId);

    /** The visible filters matching the parameters; page by page (pagePosition counts from 0). */
    SharedEntitySearchResult<SearchRequest> search(JiraServiceContext serviceCtx, SharedEntitySearchParameters searchParameters,
            int pagePosition, int pageWidth);

    void validateFilterForCreate(JiraServiceContext serviceCtx, SearchRequest request);

    SearchRequest createFilter(JiraServiceContext serviceCtx, SearchRequest request);

    void validateFilterForUpdate(JiraServiceContext serviceCtx, SearchRequest request);

    SearchRequest updateFilter(JiraServiceContext serviceCtx, SearchRequest request);
}
