/*
 * Hands its PositionDto to PositionEvent and adds no state or behaviour of its own.
 */
package com.pridedor.budget.event.api;

import com.pridedor.budget.api.PositionDto;

public class PositionCreatedEvent extends PositionEvent {

    public PositionCreatedEvent(PositionDto position) {
        super(position);
    }
}
