/*
 * Active Objects entity for table FOLIO_USER_AO, storing a required, indexed user key and three
 * string preferences; column display and hidden fields hold the pipe-joined strings produced by
 * FolioUser.createFieldsMap.
 */
package com.pridedor.folio.model.user;

import com.pridedor.folio.model.Entity;

import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Preload
@Table("FOLIO_USER_AO")
public interface FolioUserAO extends Entity {

    @NotNull
    @Indexed
    String getUserKey();
    void setUserKey(String userKey);

    String getLastVersionSeen();
    void setLastVersionSeen(String lastVersionSeen);

    String getColumnDisplay();
    void setColumnDisplay(String columnDisplay);

    String getHiddenStdFields();
    void setHiddenStdFields(String hiddenStdFields);
}
