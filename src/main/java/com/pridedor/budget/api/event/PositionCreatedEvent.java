/*
 * Extends PositionEvent and passes the position to it; creation is marked only by this class.
 */
package com.pridedor.budget.api.event;

import com.pridedor.budget.api.PositionDto;

public class PositionCreatedEvent extends PositionEvent {

    public PositionCreatedEvent(PositionDto position) {
        super(position);
    }
}
