/*
 * Hands its PortfolioDto to PortfolioEvent and adds no state or behaviour of its own.
 */
package com.pridedor.budget.event.api;

import com.pridedor.budget.api.PortfolioDto;

public class PortfolioCreatedEvent extends PortfolioEvent {

    public PortfolioCreatedEvent(PortfolioDto portfolio) {
        super(portfolio);
    }
}
