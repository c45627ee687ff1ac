package com.pridedor.folio.listeners;

import com.atlassian.event.api.EventListener;
import com.pridedor.accounts.event.api.AccountCategoryChangedEvent;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Listen to Account category change events to invalidate
 * the cached issue worked hours.
 * 
 */
public interface AccountEventListener extends InitializingBean, DisposableBean {

    /**
     * The event framework calls this for each published AccountCategoryChangedEvent once the
     * implementing bean is registered.
     */
    @EventListener
    void onAccountCategoryChangedEvent(AccountCategoryChangedEvent accountCategoryChangedEvent);
}
