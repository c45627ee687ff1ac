/*
 * Builds a PortfolioDto from a Portfolio by passing its eight fields to PortfolioDtoImpl, in an
 * order unlike FolioDtoBuilder's: description before currency code, status before the dates.
 */
package com.pridedor.budget.api;

import com.pridedor.folio.model.portfolio.Portfolio;

public final class PortfolioDtoBuilder {

    public static PortfolioDto from(Portfolio portfolio) {
        return portfolio == null ? null : new PortfolioDtoImpl(
                portfolio.getId(),
                portfolio.getKey(),
                portfolio.getName(),
                portfolio.getDescription(),
                portfolio.getCurrencyCode(),
                portfolio.getStatus(),
                portfolio.getStartDate(),
                portfolio.getEndDate()
        );
    }
}
