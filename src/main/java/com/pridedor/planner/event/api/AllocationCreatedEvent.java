/*
 * Subtype of AllocationEvent that only passes its DTO to the base constructor.
 */
package com.pridedor.planner.event.api;

import com.pridedor.planner.api.AllocationDto;

public class AllocationCreatedEvent extends AllocationEvent {

    public AllocationCreatedEvent(final AllocationDto allocation) {
        super(allocation);
    }
}
