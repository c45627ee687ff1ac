/*
 * Finds allocations whose end date is on or before their start date and repairs them.
 * performUpgrade loads allocations across the range that DateUtils.getSafeStartDate and
 * getSafeEndDate give for null, then filters out the bad ones. It moves each end date to one day
 * after the start, and deletes any allocation the service then refuses to update.
 */
package com.pridedor.jira.plan.core.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.pridedor.core.view.api.DateUtils;
import com.pridedor.jira.plan.core.ao.AOAllocationService;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.PlanQuery;

import java.util.Collection;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Upgrade task to fix data that contains end dates before or equal to start date
 *
 */
public class UpgradeTask03FixBadDatesData extends UpgradePlanCore {
    private final AOAllocationService aoAllocationService;
    private final Logger log = Logger.getLogger(this.getClass());

    public UpgradeTask03FixBadDatesData(ActiveObjects ao, AOAllocationService aoAllocationService) {
        super(ao);
        this.aoAllocationService = aoAllocationService;
    }

    @Override
    protected int getMinorBuildNumber() {
        return 3;
    }

    @Override
    public String getShortDescription() {
        return "Fix all plans that have end date before or same as start date";
    }

    @Override
    public void performUpgrade() throws Exception {
        Set<Allocation> allAllocations = aoAllocationService.getAllocations(new PlanQuery.Builder().
                endDate(DateUtils.getSafeEndDate(null)).
                startDate(DateUtils.getSafeStartDate(null)).
                build());

        // find those with a bad data in Date
        Collection<Allocation> invalidAllocations = Collections2.filter(allAllocations, new Predicate<Allocation>() {
            @Override
            public boolean apply(Allocation allocation) {
                // Keeps an allocation when its start is not strictly before its end, for example
                // when start and end are both 2021-03-05. Collections2.filter returns a lazy view,
                // so this predicate runs as the loop reads each element.
                return (allocation != null) && (!(allocation.getStartDate()).isBefore(allocation.getEndDate()));
            }
        });
        for (Allocation allocation : invalidAllocations) {
            // If end date is before start date - default it to start date + 1 day
            Allocation.AllocationBuilder builder = new Allocation.AllocationBuilder()
                    .allocation(allocation)
                    .endDate(allocation.getStartDate().plusDays(1));
            // This line is written before the update, so it appears even when the update then
            // fails and the allocation is deleted.
            log.info("Fixed bad dates data for allocation with id:" + allocation.getId());
            Allocation updatedAllocation = aoAllocationService.updateAllocation(builder);
            // A null result means the service did not apply the change. validate(null) on the
            // builder supplies the failing field keys for the log, and then the allocation is
            // deleted.
            if (updatedAllocation == null) {
                //in case updating does not pass validation
                log.info("Removed corrupt allocation with errors in:" + builder.validate(null).getErrors().keySet());
                aoAllocationService.deleteAllocation(allocation.getId());
            }
        }
    }

}
