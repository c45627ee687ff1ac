/*
 * Concrete ExpenditureEvent whose constructor accepts only a Position.
 */
package com.pridedor.folio.service.api.events;

import com.pridedor.folio.model.expense.Position;

public class PositionEvent extends ExpenditureEvent
{
    public PositionEvent(Position position)
    {
        super(position);
    }

    public Position getPosition()
    {
        // The cast is sound, since only a Position is ever stored.
        return (Position) getExpenditure();
    }
}
