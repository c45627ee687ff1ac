/*
 * Forwards its Folio to FolioEvent; only its type sets it apart.
 */
package com.pridedor.folio.service.api.events;

import com.pridedor.folio.model.Folio;

public class FolioUpdatedEvent extends FolioEvent
{
    public FolioUpdatedEvent(Folio folio)
    {
        super(folio);
    }
}
