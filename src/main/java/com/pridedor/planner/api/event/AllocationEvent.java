/*
 * Shared base for the allocation events: holds one AllocationDto and derives equality, hashing and
 * text from it.
 */
package com.pridedor.planner.api.event;

import com.pridedor.planner.api.AllocationDto;
import com.pridedor.platform.api.event.Event;

import java.util.Objects;

public abstract class AllocationEvent implements Event {
    private final AllocationDto allocation;

    public AllocationEvent(AllocationDto allocation) {
        this.allocation = allocation;
    }

    public AllocationDto getAllocation() {
        return allocation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof AllocationEvent))
            return false;
        AllocationEvent that = (AllocationEvent) o;
        // Only the allocation is compared, so created and deleted events for equal allocations are
        // equal.
        return Objects.equals(getAllocation(), that.getAllocation());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getAllocation());
    }

    @Override
    public String toString() {
        // A null allocation makes this throw, though equals and hashCode accept null.
        return getClass().getSimpleName() + allocation.toString();
    }
}
