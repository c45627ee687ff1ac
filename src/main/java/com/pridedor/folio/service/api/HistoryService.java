package com.pridedor.folio.service.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.audit.HistoryEntry;

/**
 * Service for accessing changes history for entities.
 */
public interface HistoryService {
    /**
     * Resolves history for given expenditure in given folio.
     */
    ServiceOutcome<HistoryEntry> getExpenditureHistory(FolioUser user, Folio folio, Expenditure expenditure);

    /**
     * Resolves history for given folio.
     */
    ServiceOutcome<HistoryEntry> getFolioHistory(FolioUser user, Folio folio);

    /**
     * Resolves history for given portfolio.
     */
    ServiceOutcome<HistoryEntry> getPortfolioHistory(FolioUser user, Portfolio portfolio);
}
