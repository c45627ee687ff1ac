/*
 * Folio event whose only difference from the update and delete events is its class.
 */
package com.pridedor.budget.api.event;

import com.pridedor.budget.api.FolioDto;

public class FolioCreatedEvent extends FolioEvent {

    public FolioCreatedEvent(FolioDto folio) {
        super(folio);
    }
}
