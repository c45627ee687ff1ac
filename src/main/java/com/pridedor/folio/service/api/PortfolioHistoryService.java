/*
 * Records the portfolios a user opens and returns them: the most recent one, all of them, or a
 * limited number.
 */
package com.pridedor.folio.service.api;

import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;

import java.util.List;

public interface PortfolioHistoryService {
    /**
     * Integer tolerance of five, shared with every implementation.
     */
    int BAD_ITEM_TOLERANCE = 5;

    void storePortfolio(FolioUser user, Long portfolioId);

    Portfolio getMostRecent(FolioUser user);

    List<Portfolio> getAllRecentPortfolios(FolioUser user);

    List<Portfolio> getRecentPortfolios(FolioUser user, int limit);
}
