/*
 * JAXB-serialisable copy of an exchange rate for tests, filled by TestFolioFactoryImpl.
 */
package com.pridedor.folio.service.folio.testservice.rest;

import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TestXRatesEntry extends RestTemplate
{
    @XmlElement
    public Long id;

    @XmlElement
    public String sourceCurrency;

    @XmlElement
    public String targetCurrency;

    /**
     * Holds the effective date as text, as formatted by the factory's date helper.
     */
    @XmlElement
    public String effectiveDate;

    @XmlElement
    public BigDecimal rate;
}
