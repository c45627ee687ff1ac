/*
 * Contract for converting a REST plan search bean into plan search parameters.
 */
package com.pridedor.jira.plan.core.rest.mapper;

import com.pridedor.jira.plan.core.rest.api.PlanSearchBean;
import com.pridedor.jira.plan.core.search.api.PlanSearchParams;

public interface PlanSearchParamsMapper
{

    PlanSearchParams convert(PlanSearchBean searchQuery);
}
