/*
 * JAXB-bound holder for one attachment carried as Base64 text, together with its name, content
 * type and size.
 */
package com.pridedor.folio.web.rest.folio.attachment;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AttachmentBase64Entry {
    @XmlElement
    public String base64Content;
    
    @XmlElement
    public String name;
    
    @XmlElement
    public String contentType;
    
    @XmlElement
    public Long size;
}
