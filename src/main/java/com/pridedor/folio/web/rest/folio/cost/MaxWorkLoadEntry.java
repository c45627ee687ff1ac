/*
 * Serializable pair of decimal weight and effort values with public fields and no behaviour.
 */
package com.pridedor.folio.web.rest.folio.cost;

import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MaxWorkLoadEntry extends RestTemplate {

    @XmlElement
    public BigDecimal weight;

    @XmlElement
    public BigDecimal effort;

}
