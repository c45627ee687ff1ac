// Replacement for the accounts add-on's Account: an account of the seed data.
package com.pridedor.accounts.account.api;

import com.pridedor.accounts.attributes.api.Category;
import com.pridedor.accounts.attributes.api.Customer;

public interface Account
{
    Integer getId();

    String getKey();

    String getName();

    /** Null when the account has none. */
    Customer getCustomer();

    /** Null when the account has none. */
    Category getCategory();
}
