/*
 * Carries one forecast report row for JAXB and JSON output. It pairs shared basic forecast data
 * with expenditure data and a cost-or-revenue marker.
 */
package com.pridedor.folio.web.rest.folio.report.forecast;

import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.forecast.ForecastBasicEntry;
import com.pridedor.folio.web.rest.folio.forecast.ForecastExpenditureEntry;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ForecastReportEntry extends RestTemplate {

    @XmlElement
    public ForecastBasicEntry shared;

    @XmlElement
    public ForecastExpenditureEntry cost;

    /**
     * Tells whether this row reports costs or revenues.
     */
    @XmlElement
    public CostOrRevenue costOrRevenues;

}
