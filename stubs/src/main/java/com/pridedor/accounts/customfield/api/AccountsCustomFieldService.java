// Replacement for the accounts add-on's AccountsCustomFieldService: the Account issue field's JQL name.
package com.pridedor.accounts.customfield.api;

import com.atlassian.jira.bc.ServiceOutcome;

public interface AccountsCustomFieldService
{
    ServiceOutcome<String> getAccountCustomFieldSearchName();
}
