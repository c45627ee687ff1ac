/*
 * Active Objects mapping of the ENTITY_CHANGE table, one row per recorded field change.
 * EntityChangeDao builds its query clauses from the column-name constants, which mirror the names
 * derived from the getters; for example, getChangeTimestamp becomes CHANGE_TIMESTAMP.
 */
package com.pridedor.folio.model.audit;

import com.atlassian.jira.util.NotNull;
import com.pridedor.folio.model.Entity;

import java.util.Date;

import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Preload
@Table("ENTITY_CHANGE")
public interface EntityChangeAO extends Entity {

    String ID = "ID";
    String ENTITY = "ENTITY";
    String ENTITY_ID = "ENTITY_ID";
    String AUTHOR = "AUTHOR";
    String TIMESTAMP = "CHANGE_TIMESTAMP";
    String OPERATION = "OPERATION";
    String FIELD = "CHANGED_FIELD";
    String OLD_VALUE = "OLD_VALUE";
    String NEW_VALUE = "NEW_VALUE";

    /**
     * Entity and entity id are indexed because every DAO lookup filters on both.
     */
    @Indexed @NotNull
    public String getEntity();
    public void   setEntity(String entity);

    @Indexed @NotNull
    public Long getEntityId();
    public void setEntityId(Long entityId);
    
    @NotNull
    public String getOperation();
    public void   setOperation(String operation);
    
    @NotNull
    public Date getChangeTimestamp();
    public void setChangeTimestamp(Date changeTimestamp);

    public String getAuthor();
    public void   setAuthor(String author);

    public String getChangedField();
    public void   setChangedField(String changedField);
    
    /**
     * Old and new values have unlimited length because they hold arbitrary toString output.
     */
    @StringLength(StringLength.UNLIMITED)
    public String getOldValue();
    public void   setOldValue(String oldValue);
    
    @StringLength(StringLength.UNLIMITED)
    public String getNewValue();
    public void   setNewValue(String newValue);
}
