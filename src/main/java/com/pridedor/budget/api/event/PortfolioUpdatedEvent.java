/*
 * Extends PortfolioEvent and passes the portfolio to it; an update is marked only by this class.
 */
package com.pridedor.budget.api.event;

import com.pridedor.budget.api.PortfolioDto;

public class PortfolioUpdatedEvent extends PortfolioEvent {

    public PortfolioUpdatedEvent(PortfolioDto portfolio) {
        super(portfolio);
    }
}
