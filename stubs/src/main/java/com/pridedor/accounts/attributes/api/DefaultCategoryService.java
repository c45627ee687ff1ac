// Replacement for the accounts add-on's CategoryService implementation: nothing is called on it.
package com.pridedor.accounts.attributes.api;

public class DefaultCategoryService implements CategoryService
{
}
