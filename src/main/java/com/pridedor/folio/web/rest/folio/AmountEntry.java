/*
 * JAXB-bound wrapper around a single BigDecimal amount; the protected no-argument constructor
 * exists for serialization.
 */
package com.pridedor.folio.web.rest.folio;

import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AmountEntry extends RestTemplate {

    @XmlElement
    public BigDecimal value;

    @SuppressWarnings("unused")
    protected AmountEntry() {
        // for serialization
    }

    public AmountEntry(final BigDecimal value) {
        this.value = value;
    }
}
