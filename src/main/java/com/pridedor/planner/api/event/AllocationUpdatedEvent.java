/*
 * Wraps one AllocationDto as the updated kind of AllocationEvent, adding no state.
 */
package com.pridedor.planner.api.event;

import com.pridedor.planner.api.AllocationDto;

public class AllocationUpdatedEvent extends AllocationEvent {
    public AllocationUpdatedEvent(AllocationDto allocation) {
        super(allocation);
    }
}
