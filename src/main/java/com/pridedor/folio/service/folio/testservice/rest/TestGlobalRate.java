/*
 * JAXB-serialisable global rate for tests: an id, a reference id and a currency code, all set
 * through the constructor.
 */
package com.pridedor.folio.service.folio.testservice.rest;

import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TestGlobalRate extends RestTemplate
{
    @XmlElement
    public Long id;

    @XmlElement
    public String referenceId;

    @XmlElement
    public String currencyCode;

    /**
     * Stores all three values as given, nulls included.
     */
    public TestGlobalRate ( Long id, String referenceId, String currencyCode ) {
        this.id = id;
        this.referenceId = referenceId;
        this.currencyCode = currencyCode;
    }
}
