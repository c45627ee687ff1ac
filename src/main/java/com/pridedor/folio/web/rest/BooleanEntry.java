/*
 * Wraps a single boolean as a JAXB root element, and the protected no-arg constructor lets the
 * binding layer create it.
 */
package com.pridedor.folio.web.rest;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class       BooleanEntry extends RestTemplate {

    @XmlElement
    public boolean value;

    @SuppressWarnings("UnusedDeclaration")
    protected BooleanEntry() {/*ntd*/}

    public BooleanEntry(boolean value) {
        this.value = value;
    }

}
