/*
 * Marshals one rate table row as an id, a name and a warning text.
 */
package com.pridedor.folio.web.rest.folio.rate;

import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;

public class RateTableEntry extends RestTemplate {
    @XmlElement public Integer id;

    @XmlElement public String name;

    @XmlElement public String warning;
}
