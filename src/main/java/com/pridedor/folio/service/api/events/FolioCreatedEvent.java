/*
 * Passes its Folio up to FolioEvent; its type alone distinguishes it.
 */
package com.pridedor.folio.service.api.events;

import com.pridedor.folio.model.Folio;

public class FolioCreatedEvent extends FolioEvent
{
    public FolioCreatedEvent(Folio folio)
    {
        super(folio);
    }
}
