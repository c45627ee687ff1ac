// Replacement for the accounts add-on's AccountCategoryChangedEvent: published when an account's category changes.
package com.pridedor.accounts.event.api;

import com.pridedor.accounts.account.api.Account;

public class AccountCategoryChangedEvent
{
    private final Account account;

    public AccountCategoryChangedEvent(Account account)
    {
        this.account = account;
    }

    public Account getAccount()
    {
        return account;
    }
}
