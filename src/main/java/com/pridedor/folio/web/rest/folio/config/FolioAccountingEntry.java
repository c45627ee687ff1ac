/*
 * JAXB REST payload for a folio's accounting settings: amounts, currency, price table, linked
 * board and sync flags. Boxed fields such as reserve, contingency, tolerance and canEdit may be
 * null, and JAXB then leaves them out. The primitive boolean flags always marshal and default to
 * false.
 */
package com.pridedor.folio.web.rest.folio.config;

import com.pridedor.folio.web.rest.CurrencyEntry;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.rate.RateTableEntry;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FolioAccountingEntry extends RestTemplate
{
    @XmlElement
    public Long folioId;
    @XmlElement
    public Double reserve;
    @XmlElement
    public Double contingency;
    @XmlElement
    public Double tolerance;
    @XmlElement
    public Boolean canEdit;
    @XmlElement
    public CurrencyEntry currency;
    /**
     * Held as a Set, so a label listed twice is kept once.
     */
    @XmlElement
    public Set<String> capitalizedIssuesLabels;
    @XmlElement
    public boolean withEarned;
    @XmlElement
    public boolean withRevenue;
    @XmlElement
    public boolean isSynchedWithTempo;
    @XmlElement
    public boolean isSynchedWithAccounts;
    @XmlElement
    public boolean isApplyingUserRates;
    @XmlElement
    public Long linkedBoardId;
    @XmlElement
    public RateTableEntry priceTable;
    @XmlElement
    public String fiscalYear;
}
