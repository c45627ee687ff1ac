/*
 * Abstract event base holding one final Folio, set at construction and returned by getFolio for
 * any listener.
 */
package com.pridedor.folio.service.api.events;

import com.pridedor.folio.model.Folio;
import com.pridedor.platform.api.event.Event;

public abstract class FolioEvent implements Event
{
    private final Folio folio;

    public FolioEvent(Folio folio)
    {
        this.folio = folio;
    }

    public Folio getFolio()
    {
        return folio;
    }

}
