/*
 * Declares read access to portfolios for the REST API: one portfolio by id, or the list of
 * portfolios for a user, each wrapped in a ServiceOutcome.
 */
package com.pridedor.folio.web.rest.api.service;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.api.model.Portfolio;

import java.util.List;

public interface ApiPortfolioService {
    ServiceOutcome<Portfolio> getPortfolio(FolioUser user, Long portfolioId);

    ServiceOutcome<List<Portfolio>> getPortfolios(FolioUser user);
}
