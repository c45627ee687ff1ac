/*
 * REST payload for a group of custom fields attached to a folio, carrying its type, title,
 * description, an edit flag and the fields themselves; the field list starts empty rather than
 * null.
 */
package com.pridedor.folio.web.rest.folio;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CustomFieldGroup extends RestTemplate {
    @XmlElement
    public Long folioId;
    @XmlElement
    public String type;
    @XmlElement
    public boolean canEdit;
    @XmlElement
    public String title;
    @XmlElement
    public String desc;
    @XmlElement
    public List<CustomFieldEntry> customFields = Lists.newArrayList();
}
