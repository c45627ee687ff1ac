// Replacement for the accounts add-on's RateService implementation: the seed price tables, in memory.
package com.pridedor.accounts.rates.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.accounts.internal.AccountStore;

import java.util.ArrayList;
import java.util.Collection;

public class DefaultRateService implements RateService
{
    private final AccountStore store;

    public DefaultRateService(AccountStore store)
    {
        this.store = store;
    }

    @Override
    public ServiceOutcome<RateTable> getRateTable(Integer rateTableId)
    {
        RateTable table = store.rateTable(rateTableId);
        return table != null ? ServiceOutcomeImpl.ok(table)
                : ServiceOutcomeImpl.<RateTable>error("No rate table with id " + rateTableId, ErrorCollection.Reason.NOT_FOUND);
    }

    @Override
    public ServiceOutcome<RateTable> getRateTableByScope(RateTable.ScopeType scopeType, Integer scopeId)
    {
        for (AccountStore.RateTableData table : store.rateTables())
        {
            if (scopeType == RateTable.ScopeType.ACCOUNT && table.accountId != null && table.accountId.equals(scopeId))
            {
                return ServiceOutcomeImpl.<RateTable>ok(table);
            }
        }
        return ServiceOutcomeImpl.error("No rate table for " + scopeType + " " + scopeId, ErrorCollection.Reason.NOT_FOUND);
    }

    @Override
    public ServiceOutcome<RateTable> getDefaultRateTable()
    {
        for (AccountStore.RateTableData table : store.rateTables())
        {
            if (table.isDefault)
            {
                return ServiceOutcomeImpl.<RateTable>ok(table);
            }
        }
        return ServiceOutcomeImpl.error("No default rate table", ErrorCollection.Reason.NOT_FOUND);
    }

    @Override
    public ServiceOutcome<Collection<RateTable>> getRateTables()
    {
        return ServiceOutcomeImpl.<Collection<RateTable>>ok(new ArrayList<RateTable>(store.rateTables()));
    }

    @Override
    public ServiceOutcome<Boolean> deleteRateTable(Integer rateTableId)
    {
        AccountStore.RateTableData table = store.rateTable(rateTableId);
        if (table == null)
        {
            return ServiceOutcomeImpl.error("No rate table with id " + rateTableId, ErrorCollection.Reason.NOT_FOUND);
        }
        if (table.isDefault)
        {
            return ServiceOutcomeImpl.error("The default rate table cannot be deleted", ErrorCollection.Reason.VALIDATION_FAILED);
        }
        store.removeRateTable(table.id);
        return ServiceOutcomeImpl.ok(true);
    }
}
