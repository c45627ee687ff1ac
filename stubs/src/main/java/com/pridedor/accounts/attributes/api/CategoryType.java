// Replacement for the accounts add-on's CategoryType: the type of an account category (e.g. 2 = capitalized).
package com.pridedor.accounts.attributes.api;

public interface CategoryType
{
    Integer getId();

    String getName();
}
