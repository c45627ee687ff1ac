/*
 * Extends the common overview section with three nested parts (health, financial section and BvA
 * chart), each set separately by callers and serialized as child elements.
 */
package com.pridedor.folio.web.rest.folio.overview;

import com.pridedor.folio.web.rest.folio.OverviewSectionEntry;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class OverviewCostEntry extends OverviewSectionEntry {
    @XmlElement
    public HealthEntry health;

    @XmlElement
    public FinancialOverviewSectionEntry financial;

    @XmlElement
    public BvAChartEntry bva;
}
