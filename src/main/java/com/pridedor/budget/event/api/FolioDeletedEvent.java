/*
 * FolioEvent that also carries a DeletionType chosen at construction.
 */
package com.pridedor.budget.event.api;

import com.pridedor.budget.api.FolioDto;

public class FolioDeletedEvent extends FolioEvent {

    public enum DeletionType {
        SOFT,
        HARD
    }

    /**
     * Left out of equals and hashCode, so SOFT and HARD events on equal DTOs are equal.
     */
    private final DeletionType deletionType;

    public FolioDeletedEvent(FolioDto folio, DeletionType deletionType) {
        super(folio);
        this.deletionType = deletionType;
    }

    public DeletionType getDeletionType() {
        return deletionType;
    }
}
