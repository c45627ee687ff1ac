/*
 * Pairs a parameter name and value as JAXB elements for the parameter list of a LinkContextEntry.
 */
package com.pridedor.folio.web.rest.folio.overview;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class LinkParameterEntry {

    @XmlElement
    public String name;

    @XmlElement
    public String value;

    public LinkParameterEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
