// Replacement for the accounts add-on's Customer: the customer an account bills.
package com.pridedor.accounts.attributes.api;

public interface Customer
{
    Integer getId();
}
