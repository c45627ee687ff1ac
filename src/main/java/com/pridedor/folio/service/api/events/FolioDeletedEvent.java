/*
 * FolioEvent that also records a DeletionType, SOFT or HARD, given at construction and read back
 * through getDeletionType.
 */
package com.pridedor.folio.service.api.events;

import com.pridedor.folio.model.Folio;

public class FolioDeletedEvent extends FolioEvent
{
    /**
     * Set only by the constructor; a null argument stays null.
     */
    private DeletionType deletionType;

    public enum DeletionType
    {
        SOFT,
        HARD,
    }

    public FolioDeletedEvent(Folio folio, DeletionType deletionType)
    {
        super(folio);
        this.deletionType = deletionType;
    }

    public DeletionType getDeletionType()
    {
        return deletionType;
    }
}
