// Replacement for the accounts add-on's AccountsCustomFieldService implementation: the Account field's JQL clause name.
package com.pridedor.accounts.customfield.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;

/** The Account field is searched by its clause name; issue accounts come from AccountService. */
public class DefaultAccountsCustomFieldService implements AccountsCustomFieldService
{
    public static final String ACCOUNT_CLAUSE_NAME = "Account";

    @Override
    public ServiceOutcome<String> getAccountCustomFieldSearchName()
    {
        return ServiceOutcomeImpl.ok(ACCOUNT_CLAUSE_NAME);
    }
}
