/*
 * Groups a currency, a FolioOverviewEntry.FinancialEntry of costs, comments and a block of extra
 * unit-cost and rate figures into one JAXB-serialized cost summary. Fields are public and set
 * directly by callers; nothing here computes or checks them.
 */
package com.pridedor.folio.web.rest.folio.overview;

import com.pridedor.folio.web.rest.CurrencyEntry;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.comment.CommentEntries;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CostSummaryEntry extends RestTemplate {

    @XmlElement
    public CurrencyEntry currency;

    @XmlElement
    public FolioOverviewEntry.FinancialEntry costs;

    @XmlElement
    public AdditionalInformation additionalInformation;

    @XmlElement
    public CommentEntries comments;

    /**
     * Plain container of optional BigDecimal figures; each stays null unless a caller sets it.
     */
    @XmlRootElement
    public static class AdditionalInformation extends RestTemplate {
        @XmlElement
        public BigDecimal plannedUnitCost;

        @XmlElement
        public BigDecimal actualUnitCost;

        @XmlElement
        public BigDecimal burnRate;

        @XmlElement
        public BigDecimal plannedBurnRate;

        @XmlElement
        public BigDecimal efficiencyRatio;
    }
}
