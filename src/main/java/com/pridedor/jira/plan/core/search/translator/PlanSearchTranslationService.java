package com.pridedor.jira.plan.core.search.translator;

import com.pridedor.jira.plan.core.search.api.PlanSearchParams;

/**
 * Turns user search params into a query plus permission data.
 */
public interface PlanSearchTranslationService
{
    /**
     * Translates the properties in the plan search params to the translated plan search.
     * Account restrictions, project restrictions, issue restrictions etc.
     *
     * @param searchParams the search params specified by the user
     * @return a translated object that can be used later to get matching plan logs.
     */
    public TranslatedPlanSearch translateSearch(PlanSearchParams searchParams);
}
