/*
 * Streams every AllocationEntity and collects those for which AOAllocationService.getAllocation
 * returns null. Once the stream has finished, it deletes each collected entity through the service
 * and logs its id.
 */
package com.pridedor.jira.plan.core.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.pridedor.jira.plan.core.ao.AOAllocationService;
import com.pridedor.jira.plan.core.ao.AllocationEntity;

import java.util.HashSet;
import java.util.Set;

import net.java.ao.EntityStreamCallback;

/**
 * Removes allocation entities that the allocation service can no longer resolve to a valid allocation.
 */
@SuppressWarnings("unused")
public class UpgradeTask07RemoveInvalidAllocations extends UpgradePlanCore {

    private final AOAllocationService aoAllocationService;

    protected UpgradeTask07RemoveInvalidAllocations (ActiveObjects ao, AOAllocationService aoAllocationService) {
        super(ao);
        this.aoAllocationService = aoAllocationService;
    }

    @Override
    protected int getMinorBuildNumber () { return 7; }

    @Override
    public String getShortDescription () {
        return "Remove invalid allocations";
    }

    @Override
    protected void performUpgrade () throws Exception {
        // Invalid entities are gathered first and deleted only after the stream has finished, so
        // no rows are removed while the stream callback is still reading.
        final Set<AllocationEntity> invalidAllocationEntities = new HashSet<>();

        ao.stream(AllocationEntity.class, new EntityStreamCallback<AllocationEntity, Integer>() {
            @Override
            public void onRowRead (AllocationEntity allocationEntity) {
                // A null from the service is the only test for an invalid entity; what makes it
                // return null is decided inside the service.
                if (aoAllocationService.getAllocation(allocationEntity.getID()) == null) {
                    invalidAllocationEntities.add(allocationEntity);
                }
            }
        });

        for (AllocationEntity invalidAllocationEntity : invalidAllocationEntities) {
            // Deletion goes through the service with the entity's id rather than deleting the
            // streamed entity directly.
            aoAllocationService.deleteAllocation(invalidAllocationEntity.getID());
            log.info("Removed invalid allocation with id: " + invalidAllocationEntity.getID());
        }
    }

}
