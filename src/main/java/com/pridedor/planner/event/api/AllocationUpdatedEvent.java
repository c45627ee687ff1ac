/*
 * Subtype of AllocationEvent that only passes its DTO to the base constructor.
 */
package com.pridedor.planner.event.api;

import com.pridedor.planner.api.AllocationDto;

public class AllocationUpdatedEvent extends AllocationEvent {

    public AllocationUpdatedEvent(final AllocationDto allocation) {
        super(allocation);
    }
}
