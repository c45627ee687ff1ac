/*
 * Active Objects entity for the COMMENT table, whose string constants are the column names used as
 * field-map keys and in CommentDao query strings. Type, level and component type are stored as
 * enum names. Every column except the body is declared not null, and the body has unlimited
 * length.
 */
package com.pridedor.folio.model.comment;

import com.pridedor.folio.model.Entity;

import java.sql.Timestamp;

import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

/**
 * An entity for a comment.
 */
@Table("COMMENT")
@Preload
public interface CommentAO extends Entity {

    String ID = "ID";

    String COMMENT = "COMMENT";
    String AUTHOR = "AUTHOR";
    String TYPE = "TYPE";
    String LEVEL = "LEVEL";
    String COMPONENT_ID = "COMPONENT_ID";
    String COMPONENT_TYPE = "COMPONENT_TYPE";
    String CREATED = "CREATED";

    @NotNull
    String getAuthor();
    void setAuthor(String author);

    @NotNull
    String getType();
    void setType(String type);

    @NotNull
    String getLevel();
    void setLevel(String level);

    @NotNull
    Long getComponentId();
    void setComponentId(Long componentId);

    @NotNull
    String getComponentType();
    void setComponentType(String componentType);

    @NotNull
    Timestamp getCreated();
    void setCreated(Timestamp created);

    @StringLength(StringLength.UNLIMITED)
    String getComment();
    void setComment(String comment);
}
