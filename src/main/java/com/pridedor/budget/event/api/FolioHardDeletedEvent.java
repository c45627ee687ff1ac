/*
 * FolioDeletedEvent whose deletion type is always HARD, set by its only constructor.
 */
package com.pridedor.budget.event.api;

import com.pridedor.budget.api.FolioDto;

public class FolioHardDeletedEvent extends FolioDeletedEvent {

    public FolioHardDeletedEvent(FolioDto folio) {
        super(folio, DeletionType.HARD);
    }
}
