/*
 * Passes the PositionDto up to PositionEvent; the class itself declares no fields or methods.
 */
package com.pridedor.budget.event.api;

import com.pridedor.budget.api.PositionDto;

public class PositionUpdatedEvent extends PositionEvent {

    public PositionUpdatedEvent(PositionDto position) {
        super(position);
    }
}
