/*
 * JAXB REST payload naming a linked board by id and name.
 */
package com.pridedor.folio.web.rest.folio.config;

import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class LinkedBoardEntry extends RestTemplate
{
    @XmlElement
    public Long id;
    @XmlElement
    public String name;

    /**
     * Static factory that fills both fields. The class declares no constructor, so the implicit
     * no-arg one stays available for JAXB.
     */
    public static LinkedBoardEntry create(Long rapidViewId, String rapidViewName)
    {
        LinkedBoardEntry entry = new LinkedBoardEntry();
        entry.id = rapidViewId;
        entry.name = rapidViewName;
        return entry;
    }
}
