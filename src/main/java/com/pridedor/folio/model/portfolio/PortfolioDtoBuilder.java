/*
 * Converts a Portfolio into the public PortfolioDto, returning null for a null input. Status and
 * dates are derived from the portfolio's children at call time.
 */
package com.pridedor.folio.model.portfolio;

import com.pridedor.budget.api.PortfolioDto;
import com.pridedor.budget.api.PortfolioDtoImpl;

import javax.annotation.Nullable;

public final class PortfolioDtoBuilder {

    @Nullable
    public static PortfolioDto from(@Nullable Portfolio portfolio) {
        // getStatus uses today's date, so the same portfolio can give different DTOs on different
        // days.
        return portfolio == null ? null :
                new PortfolioDtoImpl(portfolio.getId(), portfolio.getKey(), portfolio.getName(),
                        portfolio.getDescription(), portfolio.getCurrencyCode(),
                        portfolio.getStatus(), portfolio.getStartDate(),
                        portfolio.getEndDate());
    }

}
