/*
 * Hands its Position to PositionEvent unchanged; the class type is its only addition.
 */
package com.pridedor.folio.service.api.events;

import com.pridedor.folio.model.expense.Position;

public class PositionDeletedEvent extends PositionEvent
{
    public PositionDeletedEvent(Position position)
    {
        super(position);
    }
}
