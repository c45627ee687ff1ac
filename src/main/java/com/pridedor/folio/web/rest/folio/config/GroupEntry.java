/*
 * JAXB REST payload for a user group's name and a validity flag.
 */
package com.pridedor.folio.web.rest.folio.config;

import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class GroupEntry extends RestTemplate
{

    @XmlElement
    public String name;

    @XmlElement
    public boolean valid;

    /**
     * The only constructor, so every instance is built with both values set.
     */
    public GroupEntry(String name, boolean valid)
    {
        this.name = name;
        this.valid = valid;
    }
}
