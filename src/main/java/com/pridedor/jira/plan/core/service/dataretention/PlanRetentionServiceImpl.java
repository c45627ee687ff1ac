/*
 * Deletes stored allocations whose dates fall before a cutoff. purgePlansBeforeDate asks
 * AOAllocationService for allocations in a window from 2003-01-01 up to the cutoff. It then
 * deletes each one by id, unless its recurrence runs past the cutoff, and logs every deletion.
 */
package com.pridedor.jira.plan.core.service.dataretention;

import com.pridedor.jira.plan.core.ao.AOAllocationService;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.PlanQuery;

import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PlanRetentionServiceImpl implements PlanRetentionService {
    private final AOAllocationService aoAllocationService;
    private final Logger logger = Logger.getLogger(getClass());

    @Autowired
    public PlanRetentionServiceImpl(AOAllocationService aoAllocationService) {
        this.aoAllocationService = aoAllocationService;
    }

    @Override
    public void purgePlansBeforeDate(LocalDate beforeDate) {
        final LocalDate startDate = new LocalDate(2003, 1, 1);
        final PlanQuery planQuery = new PlanQuery.Builder().endDate(beforeDate).startDate(startDate).build();
        final Set<Allocation> allocations = aoAllocationService.getAllocations(planQuery);
        for (Allocation allocation : allocations) {
            // A recurring allocation whose recurrence end is after beforeDate is kept, and one
            // with no recurrence end date is deleted. For example, a cutoff of 2020-01-01 with a
            // recurrence end of 2020-06-01 skips the allocation.
            if (allocation.getRecurrenceEndDate() != null && allocation.getRecurrenceEndDate().isAfter(beforeDate)) {
                continue;
            }
            logger.info(String.format("Deleting plan with id %s (ends on %s, using before date %s)", allocation.getId(),
                    allocation.getEndDate(), beforeDate));
            aoAllocationService.deleteAllocation(allocation.getId());
        }
    }

}
