/*
 * JAXB-annotated DTO for a portfolio steering committee report, adding portfolio ID, ranking flag,
 * summary, health, cost and revenue sections and duplicate folio names to the base report entry.
 */
package com.pridedor.folio.web.rest.portfolio.overview;

import com.pridedor.folio.web.rest.folio.overview.SteeringCommitteeReportBaseEntry;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PortfolioSteeringCommitteeReportEntry extends SteeringCommitteeReportBaseEntry {

    @XmlElement
    public Long portfolioId;

    @XmlElement
    public boolean isRankingDefined;

    @XmlElement
    public PortfolioSummaryEntry summary;

    @XmlElement
    public PortfolioHealthEntry health;

    @XmlElement
    public PortfolioFinancialEntry costs;

    @XmlElement
    public PortfolioFinancialEntry revenues;

    @XmlElement
    public List<String> duplicateFolios;

    /**
     * True only when a revenues section has been set; a null revenues field means no revenue
     * indices.
     */
    public boolean hasRevenueIndices() {
        return revenues != null;
    }
}
