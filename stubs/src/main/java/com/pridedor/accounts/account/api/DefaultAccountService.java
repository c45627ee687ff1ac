// Replacement for the accounts add-on's AccountService implementation: the seed accounts, in memory.
package com.pridedor.accounts.account.api;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.accounts.event.api.AccountCategoryChangedEvent;
import com.pridedor.accounts.internal.AccountStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class DefaultAccountService implements AccountService
{
    private final AccountStore store;
    private final IssueManager issueManager;
    private final ProjectManager projectManager;
    private final EventPublisher eventPublisher;

    public DefaultAccountService(AccountStore store, IssueManager issueManager, ProjectManager projectManager, EventPublisher eventPublisher)
    {
        this.store = store;
        this.issueManager = issueManager;
        this.projectManager = projectManager;
        this.eventPublisher = eventPublisher;
    }

    @Override
    public ServiceOutcome<Account> getAccountByKey(String key)
    {
        Account account = store.accountByKey(key);
        return account != null ? ServiceOutcomeImpl.ok(account)
                : ServiceOutcomeImpl.<Account>error("No account with key " + key, ErrorCollection.Reason.NOT_FOUND);
    }

    @Override
    public ServiceOutcome<Account> getCurrentAccountForIssue(Long issueId)
    {
        Issue issue = issueId == null ? null : issueManager.getIssueObject(issueId);
        if (issue == null)
        {
            return ServiceOutcomeImpl.error("No issue with id " + issueId, ErrorCollection.Reason.NOT_FOUND);
        }
        Project project = issue.getProjectId() == null ? null : projectManager.getProjectObj(issue.getProjectId());
        return ServiceOutcomeImpl.<Account>ok(store.accountForIssue(issue.getKey(), project != null ? project.getKey() : null));
    }

    @Override
    public ServiceOutcome<Collection<Account>> getAccounts(boolean includeClosed)
    {
        List<Account> result = new ArrayList<Account>();
        for (AccountStore.AccountData account : store.accounts())
        {
            if (includeClosed || "OPEN".equals(account.status))
            {
                result.add(account);
            }
        }
        return ServiceOutcomeImpl.<Collection<Account>>ok(result);
    }

    @Override
    public ServiceOutcome<Boolean> deleteAccount(Integer accountId)
    {
        if (store.account(accountId) == null)
        {
            return ServiceOutcomeImpl.error("No account with id " + accountId, ErrorCollection.Reason.NOT_FOUND);
        }
        store.removeAccount(accountId);
        return ServiceOutcomeImpl.ok(true);
    }

    /**
     * Moves the account to another category (null for none), publishing AccountCategoryChangedEvent when it changes.
     * The host side of the accounts add-on: the plug-in only listens to the event.
     */
    public ServiceOutcome<Account> updateCategory(Integer accountId, Integer categoryId)
    {
        AccountStore.AccountData account = store.account(accountId);
        if (account == null)
        {
            return ServiceOutcomeImpl.error("No account with id " + accountId, ErrorCollection.Reason.NOT_FOUND);
        }
        if (categoryId != null && store.category(categoryId) == null)
        {
            return ServiceOutcomeImpl.error("No account category with id " + categoryId, ErrorCollection.Reason.VALIDATION_FAILED);
        }
        Object before = account.getCategory();
        store.setCategory(account, categoryId);
        account = store.account(accountId);
        if (!Objects.equals(before, account.getCategory()))
        {
            eventPublisher.publish(new AccountCategoryChangedEvent(account));
        }
        return ServiceOutcomeImpl.<Account>ok(account);
    }
}
