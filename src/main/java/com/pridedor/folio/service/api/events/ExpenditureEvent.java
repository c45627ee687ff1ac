/*
 * Abstract base event carrying one Expenditure, stored once at construction and returned unchanged
 * by getExpenditure; expense and position events extend it.
 */
package com.pridedor.folio.service.api.events;

import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.platform.api.event.Event;

public abstract class ExpenditureEvent implements Event
{
    private final Expenditure expenditure;

    public ExpenditureEvent(Expenditure expenditure)
    {
        this.expenditure = expenditure;
    }

    public Expenditure getExpenditure()
    {
        return expenditure;
    }

}
