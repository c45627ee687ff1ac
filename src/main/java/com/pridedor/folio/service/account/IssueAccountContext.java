/*
 * Caches the current account of each issue for the life of one instance. The first request for an
 * issue id asks the account service and stores the wrapped result, and later requests for that id
 * reuse the stored entry.
 */
package com.pridedor.folio.service.account;

import com.google.common.collect.Maps;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;

import java.util.Map;

public class IssueAccountContext {

    private Map<Long, Maybe<Account>> accountByIssueId = Maps.newHashMap();
    private AccountService accountService;

    public IssueAccountContext(AccountService accountService) {
        this.accountService = accountService;
    }

    public Account getAccountOfIssue(long issueId) {
        // The entry is stored even when the wrapped value is empty, so containsKey stops an issue
        // with no account from being looked up again.
        if (!accountByIssueId.containsKey(issueId)) {
            accountByIssueId.put(issueId, Option.option(accountService.getCurrentAccountForIssue(issueId).get()));
        }
        return accountByIssueId.get(issueId).getOrNull();
    }
}
