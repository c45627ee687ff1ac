/*
 * PortfolioEvent subtype whose only work is passing the PortfolioDto to its superclass.
 */
package com.pridedor.budget.event.api;

import com.pridedor.budget.api.PortfolioDto;

public class PortfolioDeletedEvent extends PortfolioEvent {

    public PortfolioDeletedEvent(PortfolioDto portfolio) {
        super(portfolio);
    }
}
