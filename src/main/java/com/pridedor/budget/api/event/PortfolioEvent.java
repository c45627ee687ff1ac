package com.pridedor.budget.api.event;

import com.pridedor.budget.api.PortfolioDto;
import com.pridedor.platform.api.event.Event;

import java.util.Objects;

/**
 * Base of the events carrying a portfolio snapshot; the subclass itself plays no part in equality.
 */
public abstract class PortfolioEvent implements Event {

    private final PortfolioDto portfolio;

    public PortfolioEvent(PortfolioDto portfolio) {
        this.portfolio = portfolio;
    }

    public PortfolioDto getPortfolio() {
        return portfolio;
    }

    /**
     * Equality and hash depend only on the portfolio, so created, updated and deleted events for the
     * same portfolio compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PortfolioEvent)) {
            return false;
        }
        PortfolioEvent that = (PortfolioEvent) o;
        // A null portfolio is allowed: two events without one are equal.
        return Objects.equals(getPortfolio(), that.getPortfolio());
    }

    @Override
    public int hashCode() {
        // Gives 0 when the portfolio is null.
        return Objects.hashCode(getPortfolio());
    }

    @Override
    public String toString() {
        // The class name is followed directly by the snapshot's text, with no separator between
        // them.
        return getClass().getSimpleName() + portfolio;
    }
}
