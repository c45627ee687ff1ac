/*
 * Snapshot of how a portfolio is ordered, for the API. The constructor copies the ranking field id
 * and the ascending flag from the domain portfolio.
 */
package com.pridedor.folio.web.rest.api.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PortfolioOrdering {

    public PortfolioOrdering(com.pridedor.folio.model.portfolio.Portfolio portfolio) {
        this.rankingFieldId = portfolio.getRankingFieldId();
        this.ascendingOrder = portfolio.isAscOrder();
    }

    @XmlElement
    public Long rankingFieldId;

    @XmlElement
    public boolean ascendingOrder;

}
