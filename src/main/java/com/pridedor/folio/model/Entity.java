/*
 * Base Active Objects entity with an auto-increment, non-null Long primary key in column ID, plus
 * a deleted date that stays null while the row is not deleted.
 */
package com.pridedor.folio.model;

import java.util.Date;

import net.java.ao.RawEntity;
import net.java.ao.schema.AutoIncrement;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;

public interface Entity extends RawEntity<Long>{

    String ID = "ID";
    String DELETED_DATE = "DELETED_DATE";

    @AutoIncrement
    @NotNull
    @PrimaryKey(ID)
    Long getId();

    /**
     * @return {@link Date} deleted, null if not deleted
     */
    Date getDeletedDate();

    void setDeletedDate(Date date);
}
