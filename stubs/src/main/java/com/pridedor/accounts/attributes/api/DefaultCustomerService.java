// Replacement for the accounts add-on's CustomerService implementation: the seed customers, in memory.
package com.pridedor.accounts.attributes.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.accounts.internal.AccountStore;

public class DefaultCustomerService implements CustomerService
{
    private final AccountStore store;

    public DefaultCustomerService(AccountStore store)
    {
        this.store = store;
    }

    @Override
    public ServiceOutcome<Boolean> deleteAttribute(Integer customerId, boolean removeFromAccounts)
    {
        AccountStore.CustomerData customer = store.customer(customerId);
        if (customer == null)
        {
            return ServiceOutcomeImpl.error("No customer with id " + customerId, ErrorCollection.Reason.NOT_FOUND);
        }
        if (!removeFromAccounts)
        {
            for (AccountStore.AccountData account : store.accounts())
            {
                if (account.getCustomer() == customer)
                {
                    return ServiceOutcomeImpl.error("Account " + account.key + " still uses customer " + customer.key,
                            ErrorCollection.Reason.VALIDATION_FAILED);
                }
            }
        }
        store.removeCustomer(customer);
        return ServiceOutcomeImpl.ok(true);
    }
}
