/*
 * Adds the folio id and the summary, cost, revenue and health sections to the base report. Every
 * section except the id is set after construction.
 */
package com.pridedor.folio.web.rest.folio.overview;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SteeringCommitteeReportEntry extends SteeringCommitteeReportBaseEntry {
    @XmlElement
    public Long folioId;

    @XmlElement
    public SummaryEntry summary;

    @XmlElement
    public FinancialOverviewSectionEntry costs;

    @XmlElement
    public FinancialOverviewSectionEntry revenues;

    @XmlElement
    public HealthEntry health;

    public SteeringCommitteeReportEntry(Long folioId) {
        this.folioId = folioId;
    }

    /**
     * Only checks whether the revenues section was set; it does not look inside it.
     */
    public boolean hasRevenueIndices() {
        return revenues != null;
    }
}
