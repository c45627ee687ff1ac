/*
 * Declares folio checks tied to plan allocations: whether a user may edit a folio, and an
 * allocation's folio seconds per day or over a date range.
 */
package com.pridedor.folio.service.planallocation;

import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.platform.api.user.TempoUser;

public interface FolioPlanAllocationHelper
{
    boolean canUserEditFolio(TempoUser user, long folioId);

    long getFolioAllocatedSecondsPerDay(Allocation allocation);

    long getFolioAllocatedSecondsForDateRange(Allocation allocation, LocalDateRange dateRange);
}
