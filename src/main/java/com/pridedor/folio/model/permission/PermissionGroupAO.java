/*
 * Maps the FOLIO_PERM_GROUP table through Active Objects: a required, indexed folio link, a
 * required group name and the write and rate-access flags. The constants name the columns that
 * PermissionGroup and PermissionGroupDao use as map keys and in where clauses.
 */
package com.pridedor.folio.model.permission;

import com.pridedor.folio.model.Entity;
import com.pridedor.folio.model.FolioAO;

import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Table(value = "FOLIO_PERM_GROUP")
@Preload()
public interface PermissionGroupAO extends Entity
{
    public static final String GRANTED_GROUP = "GRANTED_GROUP";
    public static final String FOLIO_ID = "FOLIO_ID";
    public static final String CAN_WRITE = "CAN_WRITE";
    public static final String CAN_ACCESS_RATES = "CAN_ACCESS_RATES";

    @NotNull
    @Indexed
    public FolioAO getFolio();

    public void setFolio(FolioAO folio);

    /**
     * Holds the value that PermissionGroup exposes as its name.
     */
    @NotNull
    public String getGrantedGroup();

    public void setGrantedGroup(String grantedGroup);

    public boolean getCanWrite();

    public void setCanWrite(boolean canWrite);

    public boolean getCanAccessRates();

    public void setCanAccessRates(boolean canAccessRates);
}
