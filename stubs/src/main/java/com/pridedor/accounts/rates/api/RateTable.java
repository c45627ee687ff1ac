// Replacement for the accounts add-on's RateTable: a price table, the default one or an account's.
package com.pridedor.accounts.rates.api;

import java.util.Collection;

import org.joda.time.LocalDate;

public interface RateTable
{
    Integer getId();

    String getName();

    String getCurrencyCode();

    LocalDate getEffectiveDate();

    Collection<Rate> getRates();

    enum ScopeType
    {
        ACCOUNT
    }
}
