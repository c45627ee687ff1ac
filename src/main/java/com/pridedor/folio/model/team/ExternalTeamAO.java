/*
 * Active Objects mapping of an external team row in table EXTERNALTEAM, with its columns
 * preloaded. The folio reference and the external team id are required and indexed, the commitment
 * is a required Double, and the reporter is optional.
 */
package com.pridedor.folio.model.team;

import com.pridedor.folio.model.Entity;
import com.pridedor.folio.model.FolioAO;

import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Table("EXTERNALTEAM")
@Preload
public interface ExternalTeamAO extends Entity {
    @NotNull
    @Indexed
    FolioAO getFolio();
    void setFolio(FolioAO folio);

    @NotNull
    @Indexed
    Integer getExternalTeamId();
    void setExternalTeamId(Integer externalTeamId);

    @NotNull
    Double getCommitment();
    void setCommitment(Double commitment);

    String getReporter();
    void setReporter(String reporter);
}
