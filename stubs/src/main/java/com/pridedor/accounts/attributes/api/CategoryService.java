// Replacement for the accounts add-on's CategoryService: the callers only inject it, so it offers no members.
package com.pridedor.accounts.attributes.api;

public interface CategoryService
{
}
