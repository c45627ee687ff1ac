/*
 * Fixes the deletion type to SOFT, so callers pass only the FolioDto.
 */
package com.pridedor.budget.event.api;

import com.pridedor.budget.api.FolioDto;

public class FolioSoftDeletedEvent extends FolioDeletedEvent {

    public FolioSoftDeletedEvent(FolioDto folio) {
        super(folio, DeletionType.SOFT);
    }
}
