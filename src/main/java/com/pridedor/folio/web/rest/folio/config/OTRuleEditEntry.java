/*
 * JAXB REST payload for editing one overtime rule: identity, edit flag, name, description, and
 * numeric settings with a localized frequency.
 */
package com.pridedor.folio.web.rest.folio.config;

import com.pridedor.folio.web.rest.LocalizedEnumEntry;
import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class OTRuleEditEntry extends RestTemplate
{

    @XmlElement
    public long id;

    @XmlElement
    public boolean canEdit;

    @XmlElement
    public String name;

    @XmlElement
    public String description;

    /**
     * BigDecimal keeps decimal hours and coefficients exact, avoiding binary floating-point
     * rounding.
     */
    @XmlElement
    public BigDecimal regularHours;

    @XmlElement
    public BigDecimal coefficient;

    /**
     * A primitive int, so it marshals as 0 when never set.
     */
    @XmlElement
    public int count;

    @XmlElement
    public LocalizedEnumEntry frequency;

}
