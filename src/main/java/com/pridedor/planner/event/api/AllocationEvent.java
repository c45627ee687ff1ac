/*
 * Base platform Event holding one AllocationDto, possibly null, with equality and hashing defined
 * by that DTO alone.
 */
package com.pridedor.planner.event.api;

import com.pridedor.planner.api.AllocationDto;
import com.pridedor.platform.api.event.Event;

import java.util.Objects;

public abstract class AllocationEvent implements Event {

    private final AllocationDto allocation;

    public AllocationEvent(final AllocationDto allocation) {
        this.allocation = allocation;
    }

    public AllocationDto getAllocation() {
        return allocation;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Because instanceof accepts any subclass, a created and an updated event wrapping equal
        // DTOs compare equal.
        if (!(o instanceof AllocationEvent)) return false;
        final AllocationEvent that = (AllocationEvent) o;
        return Objects.equals(getAllocation(), that.getAllocation());
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(getAllocation());
    }
}
