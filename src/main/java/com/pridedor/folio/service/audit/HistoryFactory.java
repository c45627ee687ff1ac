package com.pridedor.folio.service.audit;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.audit.HistoryEntry;

/**
 * Factory to build a {@link HistoryEntry} object
 *
 */
public interface HistoryFactory {

    /**
     * Builds an history entry for an expense 
     */
    ServiceOutcome<HistoryEntry> buildHistoryEntryFor(FolioUser user, Folio folio, Expenditure expense);

    /**
     * Builds an history entry for a portfolio
     */
    ServiceOutcome<HistoryEntry> buildHistoryEntryFor(FolioUser user, Portfolio portfolio);

    /**
     * Builds an history entry for a folio
     */
    ServiceOutcome<HistoryEntry> buildHistoryEntryFor(FolioUser user, Folio folio);

}
