/*
 * Clears cached worked hours for an account whenever that account's category changes. Spring calls
 * afterPropertiesSet, which registers this bean with the EventPublisher, and destroy, which
 * unregisters it, so events reach the listener only between those two calls. Each
 * AccountCategoryChangedEvent is turned into one invalidation on the worked-hours service, keyed
 * by the account's key rather than an id.
 */
package com.pridedor.folio.listeners;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.event.api.AccountCategoryChangedEvent;
import com.pridedor.folio.service.api.JIRAWorkedHoursProviderService;

public class AccountEventListenerImpl implements AccountEventListener {

    private EventPublisher eventPublisher;
    private JIRAWorkedHoursProviderService cachedHours;


    public AccountEventListenerImpl(EventPublisher eventPublisher,
            JIRAWorkedHoursProviderService cachedHours) {
        this.eventPublisher = eventPublisher;
        this.cachedHours = cachedHours;
    }

    @EventListener
    @Override
    public void onAccountCategoryChangedEvent(
            AccountCategoryChangedEvent accountCategoryChangedEvent) {

        // update issue aggregates for account that changed category
        clearIssueCacheForAccount(accountCategoryChangedEvent.getAccount());
    }

    private void clearIssueCacheForAccount(Account account) {
        cachedHours.invalidateIssueByAccount(account.getKey());
    }

    @Override
    public void destroy() throws Exception {
        eventPublisher.unregister(this);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        eventPublisher.register(this);
    }
}
