/*
 * Forwards its Position to PositionEvent; listeners can tell it apart only by type.
 */
package com.pridedor.folio.service.api.events;

import com.pridedor.folio.model.expense.Position;

public class PositionUpdatedEvent extends PositionEvent
{
    public PositionUpdatedEvent(Position position)
    {
        super(position);
    }
}
