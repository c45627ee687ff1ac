// Replacement for the accounts add-on's AccountLinkService implementation: the seed accounts' project links, in memory.
package com.pridedor.accounts.link.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.internal.AccountStore;

import java.util.Collection;

public class DefaultAccountLinkService implements AccountLinkService
{
    private final AccountStore store;

    public DefaultAccountLinkService(AccountStore store)
    {
        this.store = store;
    }

    @Override
    public ServiceOutcome<Collection<AccountLink>> getLinks(Account account)
    {
        AccountStore.AccountData data = account == null ? null : store.account(account.getId());
        if (data == null)
        {
            return ServiceOutcomeImpl.error("No such account", ErrorCollection.Reason.NOT_FOUND);
        }
        return ServiceOutcomeImpl.<Collection<AccountLink>>ok(store.links(data));
    }

    @Override
    public ServiceOutcome<Boolean> deleteLink(Integer linkId, Account account)
    {
        AccountStore.AccountData data = account == null ? null : store.account(account.getId());
        if (data == null || linkId == null || !store.removeLink(data, linkId))
        {
            return ServiceOutcomeImpl.error("No link " + linkId + " on that account", ErrorCollection.Reason.NOT_FOUND);
        }
        return ServiceOutcomeImpl.ok(true);
    }
}
