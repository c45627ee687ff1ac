/*
 * Forwards its Portfolio to PortfolioEvent without change; it differs from its siblings only by
 * type.
 */
package com.pridedor.folio.service.api.events;

import com.pridedor.folio.model.portfolio.Portfolio;

public class PortfolioUpdatedEvent extends PortfolioEvent
{
    public PortfolioUpdatedEvent(Portfolio portfolio)
    {
        super(portfolio);
    }

}
