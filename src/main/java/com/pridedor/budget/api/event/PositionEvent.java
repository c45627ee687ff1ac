package com.pridedor.budget.api.event;

import com.pridedor.budget.api.PositionDto;
import com.pridedor.platform.api.event.Event;

import java.util.Objects;

/**
 * Base of the events carrying a position snapshot; the subclass itself plays no part in equality.
 */
public abstract class PositionEvent implements Event {

    private final PositionDto position;

    public PositionEvent(PositionDto position) {
        this.position = position;
    }

    public PositionDto getPosition() {
        return position;
    }

    /**
     * Equality and hash depend only on the position, so created, updated and deleted events for the
     * same position compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PositionEvent)) {
            return false;
        }
        PositionEvent that = (PositionEvent) o;
        // A null position is allowed: two events without one are equal.
        return Objects.equals(getPosition(), that.getPosition());
    }

    @Override
    public int hashCode() {
        // Gives 0 when the position is null.
        return Objects.hashCode(getPosition());
    }

    @Override
    public String toString() {
        // The class name is followed directly by the snapshot's text, with no separator.
        return getClass().getSimpleName() + position;
    }
}
