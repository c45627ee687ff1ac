package com.pridedor.jira.plan.core.service.dataretention;

import org.joda.time.LocalDate;

/**
 * Contract for removing plans whose dates fall before a cutoff.
 */
public interface PlanRetentionService {
    /**
     * Will purge all plans prior to a given end date
     *
     * @param beforeDate date before which all plans will be deleted
     */
    void purgePlansBeforeDate(LocalDate beforeDate);

}
