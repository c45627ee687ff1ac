/*
 * Thin FolioEvent subtype; the FolioDto and equality live in FolioEvent.
 */
package com.pridedor.budget.event.api;

import com.pridedor.budget.api.FolioDto;

public class FolioUpdatedEvent extends FolioEvent {

    public FolioUpdatedEvent(FolioDto folio) {
        super(folio);
    }
}
