/*
 * Payload describing an external team linked to a folio, with its commitment, counts, lead and
 * color.
 */
package com.pridedor.folio.web.rest.folio.team;

import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.UserEntry;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ExternalTeamEntry extends RestTemplate {
    /**
     * The three levels are declared from least to most detail, and their ordinals follow that
     * order.
     */
    public enum DetailLevel {
        LIGHT,
        NORMAL,
        DETAILED
    }

    @XmlElement
    public Long id;
    
    @XmlElement
    public Integer teamId;
    
    @XmlElement
    public Long folioId;

    @XmlElement
    public BigDecimal commitment;

    @XmlElement
    public String name;

    @XmlElement
    public String summary;

    @XmlElement
    public Integer count;

    @XmlElement
    public Integer linked;

    @XmlElement
    public UserEntry lead;

    @XmlElement
    public String color;
}
