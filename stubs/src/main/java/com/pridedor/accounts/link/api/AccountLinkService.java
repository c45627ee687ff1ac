// Replacement for the accounts add-on's AccountLinkService: the project links of the seed accounts, in memory.
package com.pridedor.accounts.link.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.accounts.account.api.Account;

import java.util.Collection;

public interface AccountLinkService
{
    ServiceOutcome<Collection<AccountLink>> getLinks(Account account);

    ServiceOutcome<Boolean> deleteLink(Integer linkId, Account account);
}
