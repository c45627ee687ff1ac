package com.pridedor.folio.model.time;

import java.util.List;

/**
 * Split up a Period into Chunks 
 *
 */
public interface PeriodSplitter {

    /**
     * Get List of Periods within the given period according to Chunk definition.
     * 
     * @param chunkedPeriod Period to split
     * @return List of resulting Period Chunks
     */
    List<Period> getPeriodsFrom(Period chunkedPeriod);

}
