/*
 * Extends PortfolioEvent and passes the portfolio to it; deletion is marked only by this class.
 */
package com.pridedor.budget.api.event;

import com.pridedor.budget.api.PortfolioDto;

public class PortfolioDeletedEvent extends PortfolioEvent {

    public PortfolioDeletedEvent(PortfolioDto portfolio) {
        super(portfolio);
    }
}
