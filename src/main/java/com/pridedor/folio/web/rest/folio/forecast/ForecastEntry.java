/*
 * Top-level forecast payload pairing the shared basic entry with the cost-side expenditure entry,
 * each serialized as its own element.
 */
package com.pridedor.folio.web.rest.folio.forecast;

import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ForecastEntry extends RestTemplate {

    @XmlElement
    public ForecastBasicEntry shared;

    @XmlElement
    public ForecastExpenditureEntry cost;
}
