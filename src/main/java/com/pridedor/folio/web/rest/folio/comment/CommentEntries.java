/*
 * Serialized list of comments with their total count, comment type, component id and folio type as
 * text, plus whether the caller may edit.
 */
package com.pridedor.folio.web.rest.folio.comment;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CommentEntries extends RestTemplate {

    @XmlElement
    public boolean canEdit;

    @XmlElement
    public int count;

    @XmlElement
    public String type;

    @XmlElement
    public Long componentId;

    @XmlElement
    public String folioType;

    /**
     * Starts empty so an entry with no comments still carries a list.
     */
    @XmlElement
    public List<CommentEntry> comments = Lists.newArrayList();
    
}
