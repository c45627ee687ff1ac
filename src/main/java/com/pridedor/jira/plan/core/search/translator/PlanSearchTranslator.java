package com.pridedor.jira.plan.core.search.translator;

import com.pridedor.jira.plan.core.search.api.PlanSearchParams;

/**
 * Each implementation adds its filters to the shared TranslatedPlanSearch and says whether the
 * chain should go on.
 */
interface PlanSearchTranslator {

    /**
     * Updates the planParams and translatedSearch arguments in order to fit them into a PlanQuery.
     *
     * @param planParams arguments that will constitute the search filters
     * @param translatedSearch filters for the planParams will be added here
     * @return true if it should continue to process more filters, returns false if it should stop processing
     */
    boolean translate(PlanSearchParams planParams, TranslatedPlanSearch translatedSearch);
}
