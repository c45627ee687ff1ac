// Part of the Jira host stand-in: the SearchRequestService over the IssueStore's saved filters; a user sees the filters
// they own and those shared with them.
package jirahost.issues;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.sharing.SharePermission;
import com.atlassian.jira.sharing.SharedEntityColumn;
import com.atlassian.jira.sharing.search.SharedEntitySearchParameters;
import com.atlassian.jira.sharing.search.SharedEntitySearchResult;
import com.atlassian.jira.sharing.type.ShareType;
import com.atlassian.jira.sharing.type.ShareTypeFactory;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class HostSearchRequestService implements SearchRequestService
{
    private final IssueStore store;
    private final ShareTypeFactory shareTypeFactory;

    public HostSearchRequestService(IssueStore store, ShareTypeFactory shareTypeFactory)
    {
        this.store = store;
        this.shareTypeFactory = shareTypeFactory;
    }

    private static boolean isOwner(ApplicationUser user, SearchRequest filter)
    {
        return user != null && filter.getOwnerUserName() != null
                && (filter.getOwnerUserName().equals(user.getKey()) || filter.getOwnerUserName().equals(user.getName()));
    }

    private boolean isVisible(ApplicationUser user, SearchRequest filter)
    {
        if (isOwner(user, filter))
        {
            return true;
        }
        for (SharePermission permission : filter.getPermissions())
        {
            ShareType type = shareTypeFactory.getShareType(permission.getType());
            if (type != null && type.getPermissionsChecker().hasPermission(user, permission))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public Collection<SearchRequest> getFavouriteFilters(ApplicationUser user)
    {
        List<SearchRequest> result = new ArrayList<SearchRequest>();
        for (SearchRequest filter : store.filters())
        {
            if (user != null && store.isFavourite(filter.getId(), user.getKey()) && isVisible(user, filter))
            {
                result.add(filter);
            }
        }
        return result;
    }

    @Override
    public Collection<SearchRequest> getOwnedFilters(ApplicationUser user)
    {
        List<SearchRequest> result = new ArrayList<SearchRequest>();
        for (SearchRequest filter : store.filters())
        {
            if (isOwner(user, filter))
            {
                result.add(filter);
            }
        }
        return result;
    }

    @Override
    public SearchRequest getFilter(JiraServiceContext serviceCtx, Long filterId)
    {
        SearchRequest filter = store.filter(filterId);
        if (filter == null)
        {
            serviceCtx.getErrorCollection().addErrorMessage("The selected filter is not available to you, perhaps it has been deleted.",
                    ErrorCollection.Reason.NOT_FOUND);
            return null;
        }
        if (!isVisible(serviceCtx.getLoggedInApplicationUser(), filter))
        {
            serviceCtx.getErrorCollection().addErrorMessage("You do not have permission to view this filter.", ErrorCollection.Reason.FORBIDDEN);
            return null;
        }
        return filter;
    }

    @Override
    public SharedEntitySearchResult<SearchRequest> search(JiraServiceContext serviceCtx, SharedEntitySearchParameters parameters,
            int pagePosition, int pageWidth)
    {
        List<SearchRequest> found = new ArrayList<SearchRequest>();
        for (SearchRequest filter : store.filters())
        {
            if (isVisible(serviceCtx.getLoggedInApplicationUser(), filter) && nameMatches(filter.getName(), parameters))
            {
                found.add(filter);
            }
        }
        // Any sort column other than ID, owner or description sorts by lower-cased name in this
        // stub, whereas Jira sorts by the column asked for.
        Comparator<SearchRequest> order = parameters.getSortColumn() == SharedEntityColumn.ID ? Comparator.comparing(SearchRequest::getId)
                : parameters.getSortColumn() == SharedEntityColumn.OWNER ? Comparator.comparing(f -> String.valueOf(f.getOwnerUserName()))
                : parameters.getSortColumn() == SharedEntityColumn.DESCRIPTION ? Comparator.comparing(f -> String.valueOf(f.getDescription()))
                : Comparator.comparing(f -> f.getName().toLowerCase());
        found.sort(parameters.isAscendingSort() ? order : order.reversed());
        int start = (int) Math.min((long) pagePosition * pageWidth, found.size());
        int end = (int) Math.min((long) start + pageWidth, found.size());
        return new SharedEntitySearchResult<SearchRequest>(found.subList(start, end), end < found.size(), found.size());
    }

    /** Words of the search text against the words of the name; "+word" must match, "-word" must not, * and ? are wildcards. */
    private static boolean nameMatches(String name, SharedEntitySearchParameters parameters)
    {
        String text = parameters.getName() == null ? "" : parameters.getName().trim();
        if (text.isEmpty())
        {
            return true;
        }
        if (parameters.getTextSearchMode() == SharedEntitySearchParameters.TextSearchMode.EXACT)
        {
            return name.equalsIgnoreCase(text);
        }
        String[] nameWords = name.toLowerCase().split("[^\\p{L}\\p{N}]+");
        boolean all = parameters.getTextSearchMode() != SharedEntitySearchParameters.TextSearchMode.OR;
        boolean anyMatched = false;
        for (String word : text.toLowerCase().split("\\s+"))
        {
            boolean required = word.startsWith("+") || all && !word.startsWith("-");
            boolean excluded = word.startsWith("-");
            String bare = word.replaceFirst("^[+-]", "");
            Pattern pattern = Pattern.compile(Pattern.quote(bare).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"));
            boolean matched = false;
            for (String nameWord : nameWords)
            {
                matched |= pattern.matcher(nameWord).matches();
            }
            if (excluded && matched || required && !matched)
            {
                return false;
            }
            anyMatched |= matched;
        }
        return anyMatched || all;
    }

    private void validate(JiraServiceContext serviceCtx, SearchRequest request, boolean update)
    {
        ErrorCollection errors = serviceCtx.getErrorCollection();
        ApplicationUser user = serviceCtx.getLoggedInApplicationUser();
        SearchRequest stored = update ? store.filter(request.getId()) : null;
        if (update && stored == null)
        {
            errors.addErrorMessage("The filter does not exist.", ErrorCollection.Reason.NOT_FOUND);
            return;
        }
        if (update && !isOwner(user, stored))
        {
            errors.addErrorMessage("You must be the owner of the filter to change it.", ErrorCollection.Reason.FORBIDDEN);
        }
        if (request.getName() == null || request.getName().trim().isEmpty())
        {
            errors.addError("filterName", "You must specify a name to save this filter as.");
        }
        else
        {
            for (SearchRequest other : store.filters())
            {
                if (!other.getId().equals(request.getId()) && other.getName().equalsIgnoreCase(request.getName().trim())
                        && String.valueOf(other.getOwnerUserName()).equals(String.valueOf(update ? stored.getOwnerUserName()
                        : request.getOwnerUserName() != null ? request.getOwnerUserName() : user == null ? null : user.getKey())))
                {
                    errors.addError("filterName", "Filter with same name already exists.");
                }
            }
        }
        if (request.getQuery() == null)
        {
            errors.addErrorMessage("The filter has no query.", ErrorCollection.Reason.VALIDATION_FAILED);
        }
    }

    @Override
    public void validateFilterForCreate(JiraServiceContext serviceCtx, SearchRequest request)
    {
        validate(serviceCtx, request, false);
    }

    @Override
    public SearchRequest createFilter(JiraServiceContext serviceCtx, SearchRequest request)
    {
        validate(serviceCtx, request, false);
        if (serviceCtx.getErrorCollection().hasAnyErrors())
        {
            return null;
        }
        SearchRequest filter = new SearchRequest(request);
        filter.setId(null);
        if (filter.getOwnerUserName() == null && serviceCtx.getLoggedInApplicationUser() != null)
        {
            filter.setOwnerUserName(serviceCtx.getLoggedInApplicationUser().getKey());
        }
        return store.saveFilter(filter);
    }

    @Override
    public void validateFilterForUpdate(JiraServiceContext serviceCtx, SearchRequest request)
    {
        validate(serviceCtx, request, true);
    }

    @Override
    public SearchRequest updateFilter(JiraServiceContext serviceCtx, SearchRequest request)
    {
        validate(serviceCtx, request, true);
        return serviceCtx.getErrorCollection().hasAnyErrors() ? null : store.saveFilter(request);
    }
}
