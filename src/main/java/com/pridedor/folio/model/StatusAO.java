/*
 * Maps one row of the STATUS table; each row must reference a folio, indexed for per-folio
 * lookups, and a status id.
 */
package com.pridedor.folio.model;

import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Table("STATUS")
@Preload
public interface StatusAO extends Entity {
    @NotNull
    @Indexed
    FolioAO getFolio();

    void setFolio(FolioAO folio);

    @NotNull
    String getStatusId();

    void setStatusId(String statusId);
}
