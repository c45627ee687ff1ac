package com.pridedor.folio.service.portfolio;

import com.pridedor.folio.model.portfolio.Portfolio;

public class CustomAndByPartialName extends ByPartialName {

    public CustomAndByPartialName(String query) {
        super(query);
    }

    /**
     * Custom portfolios only: dynamic ones are rejected before the name match is tried.
     */
    public boolean apply(Portfolio portfolio) {
        return !portfolio.isDynamic() && super.apply(portfolio);
    }
}
