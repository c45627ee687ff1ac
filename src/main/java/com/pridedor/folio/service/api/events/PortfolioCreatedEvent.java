/*
 * Passes its Portfolio straight to PortfolioEvent; the class type is its only distinguishing
 * feature.
 */
package com.pridedor.folio.service.api.events;

import com.pridedor.folio.model.portfolio.Portfolio;

public class PortfolioCreatedEvent extends PortfolioEvent
{
    public PortfolioCreatedEvent(Portfolio portfolio)
    {
        super(portfolio);
    }

}
