// Replacement for the accounts add-on's TranslatedAccountSearch: the account ids a search is limited to.
package com.pridedor.accounts.search.api;

import java.util.Set;

public class TranslatedAccountSearch
{
    private final boolean shouldContinueSearch;
    private final Set<Long> accountIds;

    /** No ids with shouldContinueSearch means no account restriction. */
    public TranslatedAccountSearch(boolean shouldContinueSearch, Set<Long> accountIds)
    {
        this.shouldContinueSearch = shouldContinueSearch;
        this.accountIds = accountIds;
    }

    /** False when account criteria were given and no account matches them. */
    public boolean isShouldContinueSearch()
    {
        return shouldContinueSearch;
    }

    public Set<Long> getAccountIds()
    {
        return accountIds;
    }
}
