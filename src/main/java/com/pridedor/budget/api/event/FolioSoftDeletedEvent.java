/*
 * Folio deletion event whose deletion type is fixed to SOFT when it is built.
 */
package com.pridedor.budget.api.event;

import com.pridedor.budget.api.FolioDto;

public class FolioSoftDeletedEvent extends FolioDeletedEvent {

    public FolioSoftDeletedEvent(FolioDto folio) {
        super(folio, DeletionType.SOFT);
    }
}
