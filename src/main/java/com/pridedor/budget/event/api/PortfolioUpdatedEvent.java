/*
 * Passes the PortfolioDto up to PortfolioEvent; the class itself declares no fields or methods.
 */
package com.pridedor.budget.event.api;

import com.pridedor.budget.api.PortfolioDto;

public class PortfolioUpdatedEvent extends PortfolioEvent {

    public PortfolioUpdatedEvent(PortfolioDto portfolio) {
        super(portfolio);
    }
}
