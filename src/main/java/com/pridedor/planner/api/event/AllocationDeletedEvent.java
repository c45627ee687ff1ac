/*
 * Wraps one AllocationDto as the deleted kind of AllocationEvent, adding no state.
 */
package com.pridedor.planner.api.event;

import com.pridedor.planner.api.AllocationDto;

public class AllocationDeletedEvent extends AllocationEvent {
    public AllocationDeletedEvent(AllocationDto allocation) {
        super(allocation);
    }
}
