/*
 * Serializable rule reference with id, name and description; the id-only constructor builds an
 * entry whose name and description stay null.
 */
package com.pridedor.folio.web.rest.folio;

import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class OTRuleEntry extends RestTemplate {

    @XmlElement
    public Long id;
    @XmlElement
    public String name;
    @XmlElement
    public String description;

    /**
     * No-argument constructor used when the entry is built by reflection during deserialization.
     */
    public OTRuleEntry() {
    }

    public OTRuleEntry(Long id) {
        this.id = id;
    }

}
