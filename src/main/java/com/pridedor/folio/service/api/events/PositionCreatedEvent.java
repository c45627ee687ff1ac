/*
 * Passes its Position straight up; only its type sets it apart from PositionEvent.
 */
package com.pridedor.folio.service.api.events;

import com.pridedor.folio.model.expense.Position;

public class PositionCreatedEvent extends PositionEvent
{
    public PositionCreatedEvent(Position position)
    {
        super(position);
    }
}
