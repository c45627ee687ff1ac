/*
 * Active Objects entity on the PERMISSION_GROUP table that links a folio to a granted group name,
 * with flags for write access and rates access. Folio and group are required, the folio column is
 * indexed, and @Preload loads all columns eagerly.
 */
package com.pridedor.folio.upgrade.model;

import com.pridedor.folio.model.Entity;
import com.pridedor.folio.model.FolioAO;

import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Table("PERMISSION_GROUP")
@Preload
public interface LegacyPermissionGroupAO extends Entity {

    /**
     * Column names for the properties declared below.
     */
    String GRANTED_GROUP = "GRANTED_GROUP";
    String FOLIO_ID = "FOLIO_ID";
    String CAN_WRITE = "CAN_WRITE";
    String CAN_ACCESS_RATES = "CAN_ACCESS_RATES";

    @NotNull
    @Indexed
    FolioAO getFolio();

    void setFolio(FolioAO folio);

    @NotNull
    String getGrantedGroup();

    void setGrantedGroup(String grantedGroup);

    boolean getCanWrite();

    void setCanWrite(boolean canWrite);

    boolean getCanAccessRates();

    void setCanAccessRates(boolean canAccessRates);
}
