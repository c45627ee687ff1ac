/*
 * Serializable exchange rate with source and target currencies, a rate, an effective date held as
 * a string and a current flag; ExchangeRateFactory converts it to and from the model.
 */
package com.pridedor.folio.web.rest.folio.exchangerate;

import com.pridedor.folio.web.rest.CurrencyEntry;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ExchangeRateBean {

    @XmlElement
    public Long id;

    @XmlElement
    public CurrencyEntry sourceCurrency;

    @XmlElement
    public CurrencyEntry targetCurrency;

    @XmlElement
    public BigDecimal rate;

    @XmlElement
    public String effectiveDate;

    @XmlElement
    public Boolean isCurrent;

}
