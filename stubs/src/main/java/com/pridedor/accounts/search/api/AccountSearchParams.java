// Replacement for the accounts add-on's AccountSearchParams: account criteria of a search (each null or empty when not given).
package com.pridedor.accounts.search.api;

public class AccountSearchParams
{
    private Long[] accountIds;
    private String[] accountKeys;
    private Integer[] customerIds;
    private Integer[] categoryIds;
    private Integer[] categoryTypeIds;

    public AccountSearchParams withAccountIds(Long[] accountIds)
    {
        this.accountIds = accountIds;
        return this;
    }

    public AccountSearchParams withAccountKeys(String[] accountKeys)
    {
        this.accountKeys = accountKeys;
        return this;
    }

    public AccountSearchParams withCustomerIds(Integer[] customerIds)
    {
        this.customerIds = customerIds;
        return this;
    }

    public AccountSearchParams withCategoryIds(Integer[] categoryIds)
    {
        this.categoryIds = categoryIds;
        return this;
    }

    public AccountSearchParams withCategoryTypeIds(Integer[] categoryTypeIds)
    {
        this.categoryTypeIds = categoryTypeIds;
        return this;
    }

    public Long[] getAccountIds()
    {
        return accountIds;
    }

    public String[] getAccountKeys()
    {
        return accountKeys;
    }

    public Integer[] getCustomerIds()
    {
        return customerIds;
    }

    public Integer[] getCategoryIds()
    {
        return categoryIds;
    }

    public Integer[] getCategoryTypeIds()
    {
        return categoryTypeIds;
    }
}
