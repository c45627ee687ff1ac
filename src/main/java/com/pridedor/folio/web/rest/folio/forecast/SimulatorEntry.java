/*
 * Request body for the forecast simulator: the folio id, start and end dates as millisecond
 * values, and cost series as CostEntry lists.
 */
package com.pridedor.folio.web.rest.folio.forecast;

import com.pridedor.folio.web.rest.RestTemplate;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SimulatorEntry extends RestTemplate {
    @XmlElement
    public Long folioId;
    @XmlElement
    public Long startDateMillis;
    @XmlElement
    public Long endDateMillis;
    @XmlElement
    public List<CostEntry> allCosts;
    @XmlElement
    public List<CostEntry> expensesCost;
}
