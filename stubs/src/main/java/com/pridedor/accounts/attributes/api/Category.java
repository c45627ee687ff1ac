// Replacement for the accounts add-on's Category: an account category, of one category type.
package com.pridedor.accounts.attributes.api;

public interface Category
{
    /** Null when the category has no type. */
    CategoryType getCategoryType();
}
