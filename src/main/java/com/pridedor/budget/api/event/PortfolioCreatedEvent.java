/*
 * Extends PortfolioEvent and passes the portfolio to it; creation is marked only by this class.
 */
package com.pridedor.budget.api.event;

import com.pridedor.budget.api.PortfolioDto;

public class PortfolioCreatedEvent extends PortfolioEvent {

    public PortfolioCreatedEvent(PortfolioDto portfolio) {
        super(portfolio);
    }
}
