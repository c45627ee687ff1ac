/*
 * Request payload naming a folio by id, with two flags that choose whether worked hours and
 * attachments are included.
 */
package com.pridedor.folio.web.rest.folio.team;

import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MergeEntry extends RestTemplate {
    @XmlElement
    public Long folioId;

    @XmlElement
    public boolean workedHours;

    @XmlElement
    public boolean attachments;
}
