// Replacement for the accounts add-on's CustomerService: the customers of the seed data, in memory.
package com.pridedor.accounts.attributes.api;

import com.atlassian.jira.bc.ServiceOutcome;

public interface CustomerService
{
    /** Refused while accounts use the customer, unless removeFromAccounts, which clears it from them. */
    ServiceOutcome<Boolean> deleteAttribute(Integer customerId, boolean removeFromAccounts);
}
