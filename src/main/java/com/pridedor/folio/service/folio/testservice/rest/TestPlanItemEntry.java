/*
 * JAXB-serialisable pairing of an allocation id with its plan item id and the caller's reference
 * id.
 */
package com.pridedor.folio.service.folio.testservice.rest;

import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TestPlanItemEntry extends RestTemplate
{
    @XmlElement
    public int id;

    @XmlElement
    public String referenceId;

    @XmlElement
    public long planItemId;
}
