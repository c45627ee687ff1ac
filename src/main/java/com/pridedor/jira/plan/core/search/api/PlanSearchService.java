package com.pridedor.jira.plan.core.search.api;

import com.pridedor.jira.plan.core.api.PlanLog;

import java.util.List;

/**
 * Entry point for plan log searches.
 */
public interface PlanSearchService
{
    /**
     * Gets all the planned time logs matching the specified search params
     *
     * @param searchParams the search parameters to search for
     * @return the matching plan logs
     *
     * Note:
     *
     * The query run by this service will:
     *  get allocations within the dates specified in the search params,
     *  filter them by the other search parameters such as account, issue, team, user...
     *  return the plan logs of the allocations that are left.
     */
    public List<PlanLog> findPlanLogs(PlanSearchParams searchParams);
}
