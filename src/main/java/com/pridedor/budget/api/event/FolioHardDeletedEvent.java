/*
 * Folio deletion event whose deletion type is fixed to HARD when it is built.
 */
package com.pridedor.budget.api.event;

import com.pridedor.budget.api.FolioDto;

public class FolioHardDeletedEvent extends FolioDeletedEvent {

    public FolioHardDeletedEvent(FolioDto folio) {
        super(folio, DeletionType.HARD);
    }
}
