/*
 * Extends PositionEvent and passes the position to it; deletion is marked only by this class.
 */
package com.pridedor.budget.api.event;

import com.pridedor.budget.api.PositionDto;

public class PositionDeletedEvent extends PositionEvent {

    public PositionDeletedEvent(PositionDto position) {
        super(position);
    }
}
