/*
 * Wraps one AllocationDto as the created kind of AllocationEvent, adding no state.
 */
package com.pridedor.planner.api.event;

import com.pridedor.planner.api.AllocationDto;

public class AllocationCreatedEvent extends AllocationEvent {
    public AllocationCreatedEvent(AllocationDto allocation) {
        super(allocation);
    }
}
