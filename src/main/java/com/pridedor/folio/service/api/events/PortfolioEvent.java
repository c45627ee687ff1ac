/*
 * Abstract event base holding one final Portfolio, fixed at construction and returned unchanged by
 * getPortfolio for listeners.
 */
package com.pridedor.folio.service.api.events;

import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.platform.api.event.Event;

public abstract class PortfolioEvent implements Event
{
    private final Portfolio portfolio;

    public PortfolioEvent(Portfolio portfolio)
    {
        this.portfolio = portfolio;
    }

    public Portfolio getPortfolio()
    {
        return portfolio;
    }

}
