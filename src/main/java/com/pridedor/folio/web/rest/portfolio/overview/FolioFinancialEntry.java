/*
 * JAXB-annotated holder for one folio's financial row in a portfolio overview. It adds an id,
 * several OverviewItemEntry values, a currency code and xRateDesc to the shared fields from
 * FolioOverviewEntry. Callers set the public fields directly; the class has no logic.
 */
package com.pridedor.folio.web.rest.portfolio.overview;

import com.pridedor.folio.web.rest.folio.overview.OverviewItemEntry;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement()
public class FolioFinancialEntry extends FolioOverviewEntry {

    @XmlElement
    public Long id;

    @XmlElement
    public OverviewItemEntry pv;

    @XmlElement
    public OverviewItemEntry ac;

    @XmlElement
    public OverviewItemEntry ev;

    @XmlElement
    public OverviewItemEntry bac;

    @XmlElement
    public OverviewItemEntry ptd;

    @XmlElement
    public OverviewItemEntry revenue;

    @XmlElement
    public String currencyCode;

    @XmlElement
    public String xRateDesc;

}
