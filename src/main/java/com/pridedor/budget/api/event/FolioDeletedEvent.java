/*
 * Folio deletion event that also records whether the deletion was soft or hard; the deletion type
 * takes no part in the inherited equality or hashing.
 */
package com.pridedor.budget.api.event;

import com.pridedor.budget.api.FolioDto;

public class FolioDeletedEvent extends FolioEvent {

    public enum DeletionType {
        SOFT,
        HARD
    }

    private final DeletionType deletionType;

    public FolioDeletedEvent(FolioDto folio, DeletionType deletionType) {
        super(folio);
        this.deletionType = deletionType;
    }

    public DeletionType getDeletionType() {
        return deletionType;
    }
}
