/*
 * Folio event whose only difference from the create and delete events is its class.
 */
package com.pridedor.budget.api.event;

import com.pridedor.budget.api.FolioDto;

public class FolioUpdatedEvent extends FolioEvent {

    public FolioUpdatedEvent(FolioDto folio) {
        super(folio);
    }
}
