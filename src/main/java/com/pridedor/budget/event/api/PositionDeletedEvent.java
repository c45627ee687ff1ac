/*
 * PositionEvent subtype whose only work is passing the PositionDto to its superclass.
 */
package com.pridedor.budget.event.api;

import com.pridedor.budget.api.PositionDto;

public class PositionDeletedEvent extends PositionEvent {

    public PositionDeletedEvent(PositionDto position) {
        super(position);
    }
}
