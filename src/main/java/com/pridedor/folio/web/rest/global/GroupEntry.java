/*
 * JAXB entry carrying a single group name.
 */
package com.pridedor.folio.web.rest.global;

import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class GroupEntry extends RestTemplate {
    @XmlElement
    public String name;
}
