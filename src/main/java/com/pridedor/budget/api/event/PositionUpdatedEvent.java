/*
 * Extends PositionEvent and passes the position to it; an update is marked only by this class.
 */
package com.pridedor.budget.api.event;

import com.pridedor.budget.api.PositionDto;

public class PositionUpdatedEvent extends PositionEvent {

    public PositionUpdatedEvent(PositionDto position) {
        super(position);
    }
}
