/*
 * Holds a list of baselines and two BvA charts, bva and bvaRevenue, which the steering committee
 * report entry extends.
 */
package com.pridedor.folio.web.rest.folio.overview;

import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.BaselineEntry;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class SteeringCommitteeReportBaseEntry extends RestTemplate {

    @XmlElement
    public List<BaselineEntry> baselines;

    @XmlElement
    public BvAChartEntry bva;

    @XmlElement
    public BvAChartEntry bvaRevenue;
}
