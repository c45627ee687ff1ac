/*
 * In-memory model of one comment attached to a folio component, holding its author, creation time,
 * body, type, level, component id and folio type. CommentMapper fills it from a stored CommentAO
 * row and writes it back onto one. createFieldsMap turns the same values into a map keyed by
 * column name, the form CommentDao.addComment takes to create a row. copyToFolio reuses that
 * builder to place this comment's content on another folio.
 */
package com.pridedor.folio.model.comment;

import com.pridedor.folio.model.AbstractModel;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.web.rest.folio.overview.LinkContextEntry;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A generic comment for a given folio.
 */
public class Comment extends AbstractModel {

    private static final long serialVersionUID = 5703806354087431391L;

    /**
     * The author of the comment.
     */
    private String author;
    /**
     * The time and date the comment was created.
     */
    private Date created;
    /**
     * The comment's body.
     */
    private String comment;
    /**
     * The type of comment.
     */
    private CommentType type;
    /**
     * The level of comment.
     */
    private CommentLvl level;
    /**
     * The ID of the component the comment is attached to.
     */
    private Long componentId;
    /**
     * The type of the folio the comment is attached to.
     */
    private LinkContextEntry.FolioType folioType;

    public Comment(Long id) {
        super(id);
    }

    public Long getComponentId() {
        return componentId;
    }

    public void setComponentId(Long componentId) {
        this.componentId = componentId;
    }

    public CommentType getType() {
        return type;
    }

    public LinkContextEntry.FolioType getFolioType() {
        return folioType;
    }

    public CommentLvl getLevel() {
        return level;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setType(CommentType type) {
        this.type = type;
    }

    public void setFolioType(LinkContextEntry.FolioType folioType) {
        this.folioType = folioType;
    }

    public void setLevel(CommentLvl level) {
        this.level = level;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Builds a creation map from this comment with the given folio's id as the component id, so
     * the comment's own componentId is not used. The map has no ID key, so passing it to
     * CommentDao.addComment creates a new row rather than changing this one. folioType, type and
     * level must be set, or createFieldsMap throws NullPointerException.
     */
    public Map<String, Object> copyToFolio(IFolio folio) {
        return createFieldsMap(folio.getId(), folioType, type, level, author, comment, created);
    }

    /**
     * Keys are the CommentAO column constants, and the three enums are stored by name(), matching
     * how CommentMapper reads them back with valueOf. A null folioType, type or level throws
     * NullPointerException from name(); a null author, body or date is put as is.
     */
    public static Map<String, Object> createFieldsMap(Long componentId, LinkContextEntry.FolioType folioType, CommentType type, CommentLvl level, String authorName, String comment, Date created) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put(CommentAO.COMPONENT_ID, componentId);
        fields.put(CommentAO.COMPONENT_TYPE, folioType.name());
        fields.put(CommentAO.AUTHOR, authorName);
        fields.put(CommentAO.CREATED, created);
        fields.put(CommentAO.COMMENT, comment);
        fields.put(CommentAO.TYPE, type.name());
        fields.put(CommentAO.LEVEL, level.name());
        return fields;
    }
}
