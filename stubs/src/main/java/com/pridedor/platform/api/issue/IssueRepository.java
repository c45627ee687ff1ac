// Replacement for the platform add-on's IssueRepository: the host's issues as TempoIssues, and searches over them.
package com.pridedor.platform.api.issue;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchRequest;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.platform.jira.issue.JiraTempoIssue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import jirahost.issues.HostConstant;
import jirahost.issues.HostCustomField;
import jirahost.issues.IssueImpl;
import jirahost.issues.IssueStore;

public class IssueRepository
{
    private static final String EPIC_LINK = "Epic Link";

    private final IssueStore store;
    private final AccountService accountService;

    public IssueRepository(IssueStore store, AccountService accountService)
    {
        this.store = store;
        this.accountService = accountService;
    }

    /** Null when there is no such issue. */
    public TempoIssue getIssueObject(Long id)
    {
        return toTempoIssue(store.issue(id));
    }

    /** Null when there is no such issue. */
    public TempoIssue getIssueObject(String key)
    {
        return key == null ? null : toTempoIssue(store.issue(key));
    }

    public Set<Long> getIssueIds(IssueQuery query)
    {
        Set<Long> ids = new LinkedHashSet<Long>();
        for (IssueImpl issue : find(query))
        {
            ids.add(issue.getId());
        }
        return ids;
    }

    /** The found issues with the asked fields only. */
    public List<SearchResultIssue> searchIssues(IssueQuery query, List<IssueSearchField> fields)
    {
        List<SearchResultIssue> result = new ArrayList<SearchResultIssue>();
        for (IssueImpl issue : find(query))
        {
            result.add(new SearchResultIssue(fields.contains(IssueSearchField.ISSUE_ID) ? issue.getId() : null,
                    fields.contains(IssueSearchField.PROJECT_ID) ? issue.getProjectId() : null));
        }
        return result;
    }

    /** The keys of the sub-tasks of the issues with these keys. */
    public Set<String> getSubtaskKeys(Set<String> issueKeys)
    {
        Set<String> keys = new LinkedHashSet<String>();
        for (String key : issueKeys)
        {
            IssueImpl issue = key == null ? null : store.issue(key);
            if (issue != null)
            {
                for (Issue subTask : issue.getSubTaskObjects())
                {
                    keys.add(subTask.getKey());
                }
            }
        }
        return keys;
    }

    private List<IssueImpl> find(IssueQuery query)
    {
        Set<Long> wantedIds = new HashSet<Long>(query.getIssueIds() == null ? new ArrayList<Long>() : Arrays.asList(query.getIssueIds()));
        Set<String> wantedKeys = new HashSet<String>();
        for (String key : query.getIssueKeys() == null ? new String[0] : query.getIssueKeys())
        {
            wantedKeys.add(key.toUpperCase());
        }
        Set<Long> filtered = null;
        if (query.getJqlFilterIds() != null && query.getJqlFilterIds().length > 0)
        {
            filtered = new HashSet<Long>();
            for (Long filterId : query.getJqlFilterIds())
            {
                SearchRequest filter = store.filter(filterId);
                if (filter != null)
                {
                    for (IssueImpl issue : store.jql().search(filter.getQuery(), null))
                    {
                        filtered.add(issue.getId());
                    }
                }
            }
        }
        List<IssueImpl> result = new ArrayList<IssueImpl>();
        for (IssueImpl issue : store.issues())
        {
            if ((query.getProjectIds() == null || query.getProjectIds().contains(issue.getProjectId()))
                    && (wantedIds.isEmpty() && wantedKeys.isEmpty() || wantedIds.contains(issue.getId())
                            || wantedKeys.contains(issue.getKey().toUpperCase()))
                    && (query.getAccountIds() == null || query.getAccountIds().isEmpty() || hasAccount(issue, query.getAccountIds()))
                    && (filtered == null || filtered.contains(issue.getId()))
                    && (query.getEpicKeys() == null || query.getEpicKeys().length == 0 || inEpic(issue, query.getEpicKeys())))
            {
                result.add(issue);
            }
        }
        return result;
    }

    private boolean hasAccount(IssueImpl issue, Set<Long> accountIds)
    {
        Account account = account(issue);
        return account != null && accountIds.contains(account.getId().longValue());
    }

    /** The epic itself, its sub-tasks, and the issues whose Epic Link (when the host has that field) names it. */
    private boolean inEpic(IssueImpl issue, String[] epicKeys)
    {
        HostCustomField epicLink = store.customField(EPIC_LINK);
        Object link = epicLink == null ? null : epicLink.getValue(issue);
        for (String epicKey : epicKeys)
        {
            if (epicKey.equalsIgnoreCase(issue.getKey())
                    || issue.getParentObject() != null && epicKey.equalsIgnoreCase(issue.getParentObject().getKey())
                    || link != null && (epicKey.equalsIgnoreCase(String.valueOf(link))
                            || link instanceof Issue && epicKey.equalsIgnoreCase(((Issue) link).getKey())))
            {
                return true;
            }
        }
        return false;
    }

    private Account account(IssueImpl issue)
    {
        ServiceOutcome<Account> account = accountService.getCurrentAccountForIssue(issue.getId());
        return account.isValid() ? account.get() : null;
    }

    private TempoIssue toTempoIssue(IssueImpl issue)
    {
        if (issue == null)
        {
            return null;
        }
        Account account = account(issue);
        return new JiraTempoIssue(issue, statusCategoryColor(issue), account == null ? null : account.getKey());
    }

    /** Resolving statuses are done (green), the first status of the workflow is to do (blue-gray), the others in progress (yellow). */
    private String statusCategoryColor(IssueImpl issue)
    {
        if (issue.getStatusId() == null)
        {
            return null;
        }
        List<HostConstant> statuses = store.statuses();
        for (HostConstant status : statuses)
        {
            if (status.getId().equals(issue.getStatusId()))
            {
                return status.isResolving() ? "green" : statuses.indexOf(status) == 0 ? "blue-gray" : "yellow";
            }
        }
        return null;
    }
}
