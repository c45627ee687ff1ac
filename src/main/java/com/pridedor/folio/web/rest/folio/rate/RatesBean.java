/*
 * Wraps one page of rate beans together with the total count and the from and to indexes copied
 * from the model's page.
 */
package com.pridedor.folio.web.rest.folio.rate;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RatesBean {
    @XmlElement
    public List<RateBean> rates;
    @XmlElement
    public int totalCount;
    @XmlElement
    public int from;
    @XmlElement
    public int to;
}
