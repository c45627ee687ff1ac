/*
 * Maps one row of the TIMELINE table; it requires an indexed folio reference and may store an
 * issue start field id.
 */
package com.pridedor.folio.model;

import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Table("TIMELINE")
@Preload
public interface TimelineAO extends Entity {
    @NotNull
    @Indexed
    FolioAO getFolio();

    void setFolio(FolioAO folio);

    String getIssueStartFieldId();
    void setIssueStartFieldId(String issueStartFieldId);

}
