/*
 * Hands its Portfolio to PortfolioEvent unchanged; listeners can tell it apart only by its type.
 */
package com.pridedor.folio.service.api.events;

import com.pridedor.folio.model.portfolio.Portfolio;

public class PortfolioDeletedEvent extends PortfolioEvent
{
    public PortfolioDeletedEvent(Portfolio portfolio)
    {
        super(portfolio);
    }

}
