/*
 * FolioEvent subtype that passes its FolioDto straight to the base class.
 */
package com.pridedor.budget.event.api;

import com.pridedor.budget.api.FolioDto;

public class FolioCreatedEvent extends FolioEvent {

    public FolioCreatedEvent(FolioDto folio) {
        super(folio);
    }
}
