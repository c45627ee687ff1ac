// Replacement for the accounts add-on's RateService: the price tables of the seed data, in memory.
package com.pridedor.accounts.rates.api;

import com.atlassian.jira.bc.ServiceOutcome;

import java.util.Collection;

public interface RateService
{
    ServiceOutcome<RateTable> getRateTable(Integer rateTableId);

    ServiceOutcome<RateTable> getRateTableByScope(RateTable.ScopeType scopeType, Integer scopeId);

    ServiceOutcome<RateTable> getDefaultRateTable();

    ServiceOutcome<Collection<RateTable>> getRateTables();

    ServiceOutcome<Boolean> deleteRateTable(Integer rateTableId);
}
