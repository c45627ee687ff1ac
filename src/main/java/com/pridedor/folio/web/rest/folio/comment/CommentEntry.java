/*
 * Serialized single comment: ids, author, creation date and time as text, the body and a
 * plain-text form, type, level and edit permission, plus a factory for a blank entry.
 */
package com.pridedor.folio.web.rest.folio.comment;

import com.pridedor.folio.model.comment.CommentType;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.UserEntry;
import com.pridedor.folio.web.rest.folio.overview.LinkContextEntry;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CommentEntry extends RestTemplate {

    @XmlElement
    public Long id;

    @XmlElement
    public UserEntry author;

    @XmlElement
    public Long componentId;

    @XmlElement
    public String folioType;

    @XmlElement
    public String created;

    @XmlElement
    public String createdTime;

    @XmlElement
    public String comment;

    @XmlElement
    public String plainTxt;

    @XmlElement
    public String type;

    @XmlElement
    public String level;

    @XmlElement
    public boolean canEdit;

    /**
     * Sets only edit permission, component id and the lowercased enum names of folioType and type;
     * all other fields stay null. A null folioType or type throws NullPointerException from
     * name().
     */
    public static CommentEntry Empty(boolean canEdit, Long componentId, LinkContextEntry.FolioType folioType, CommentType type){
        CommentEntry entry = new CommentEntry();
        entry.canEdit = canEdit;
        entry.componentId = componentId;
        entry.folioType = folioType.name().toLowerCase();
        entry.type = type.name().toLowerCase();
        return entry;
    }
    
}
