/*
 * Serialized JAXB bean for one recorded change: its timestamp as text, the author as a UserEntry,
 * a description, the old and new values as strings, and a sensitive flag.
 */
package com.pridedor.folio.web.rest.folio.audit;

import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.UserEntry;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ChangeEntry extends RestTemplate {

    @XmlElement
    public String timestamp;

    @XmlElement
    public UserEntry author;

    @XmlElement
    public String description;

    @XmlElement
    public String oldValue;

    @XmlElement
    public String newValue;

    @XmlElement
    public boolean sensitive;
    
}
