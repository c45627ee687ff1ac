// Replacement for the accounts add-on's AccountSearchTranslator implementation: criteria matched against the seed accounts.
package com.pridedor.accounts.search.api;

import com.pridedor.accounts.internal.AccountStore;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import static org.apache.commons.lang3.ArrayUtils.isEmpty;

/** An account matches when it meets every criterion given (ids, keys, customer, category, category type). */
public class DefaultAccountSearchTranslator implements AccountSearchTranslator
{
    private final AccountStore store;

    public DefaultAccountSearchTranslator(AccountStore store)
    {
        this.store = store;
    }

    @Override
    public TranslatedAccountSearch translate(AccountSearchParams params)
    {
        Set<Long> ids = new LinkedHashSet<Long>();
        if (isEmpty(params.getAccountIds()) && isEmpty(params.getAccountKeys()) && isEmpty(params.getCustomerIds())
                && isEmpty(params.getCategoryIds()) && isEmpty(params.getCategoryTypeIds()))
        {
            return new TranslatedAccountSearch(true, ids);
        }
        for (AccountStore.AccountData account : store.accounts())
        {
            AccountStore.CategoryData category = (AccountStore.CategoryData) account.getCategory();
            AccountStore.CustomerData customer = (AccountStore.CustomerData) account.getCustomer();
            if (matches(params.getAccountIds(), (long) account.id)
                    && matches(params.getAccountKeys(), account.key)
                    && matches(params.getCustomerIds(), customer != null ? customer.id : null)
                    && matches(params.getCategoryIds(), category != null ? category.id : null)
                    && matches(params.getCategoryTypeIds(), category != null && category.type != null ? category.type.id : null))
            {
                ids.add((long) account.id);
            }
        }
        return new TranslatedAccountSearch(!ids.isEmpty(), ids);
    }

    private static boolean matches(Object[] wanted, Object value)
    {
        return isEmpty(wanted) || (value != null && Arrays.asList(wanted).contains(value));
    }
}
