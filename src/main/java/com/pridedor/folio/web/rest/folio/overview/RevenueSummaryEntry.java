/*
 * Bundles currency, cost and revenue figures, profit, extra unit revenue and earn-rate values, and
 * comments into one revenue summary payload. Costs and revenues reuse the financial entry nested
 * in FolioOverviewEntry.
 */
package com.pridedor.folio.web.rest.folio.overview;

import com.pridedor.folio.web.rest.CurrencyEntry;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.comment.CommentEntries;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RevenueSummaryEntry extends RestTemplate {
    @XmlElement public CurrencyEntry currency;
    @XmlElement public FolioOverviewEntry.FinancialEntry costs;
    @XmlElement public FolioOverviewEntry.FinancialEntry revenues;
    @XmlElement public ProfitEntry profits;
    @XmlElement public AdditionalInformation additionalInformation;
    @XmlElement public CommentEntries comments;

    @XmlRootElement
    public static class AdditionalInformation extends RestTemplate {
        @XmlElement public BigDecimal plannedUnitRevenue;
        @XmlElement public BigDecimal actualUnitRevenue;
        @XmlElement public BigDecimal earnRate;
        @XmlElement public BigDecimal plannedEarnRate;
    }
}
