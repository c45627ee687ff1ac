// Replacement for the accounts add-on's AccountService: the accounts of the seed data, in memory.
package com.pridedor.accounts.account.api;

import com.atlassian.jira.bc.ServiceOutcome;

import java.util.Collection;

public interface AccountService
{
    ServiceOutcome<Account> getAccountByKey(String key);

    /** The issue's account, else the default account of its project; ok with null when it has neither. */
    ServiceOutcome<Account> getCurrentAccountForIssue(Long issueId);

    /** The open accounts, or all of them (closed and archived too). */
    ServiceOutcome<Collection<Account>> getAccounts(boolean includeClosed);

    ServiceOutcome<Boolean> deleteAccount(Integer accountId);
}
