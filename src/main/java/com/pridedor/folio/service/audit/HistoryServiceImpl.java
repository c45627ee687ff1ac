/*
 * Exposes folio, expenditure and portfolio history behind permission checks. Each method wraps the
 * matching HistoryFactory call in a command and hands it to a permission helper from
 * AbstractResultService, so the factory is reached only when that helper invokes execute. Folio
 * and expenditure history use the folio edit check, and portfolio history uses the portfolio edit
 * check.
 */
package com.pridedor.folio.service.audit;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.HistoryService;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.web.rest.folio.audit.HistoryEntry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HistoryServiceImpl extends AbstractResultService implements HistoryService {

    @Autowired
    private HistoryFactory historyFactory;

    @Override
    public ServiceOutcome<HistoryEntry> getExpenditureHistory(final FolioUser user, final Folio folio, final Expenditure expenditure) {
        // Expenditure history is gated on edit permission for the parent folio; the expenditure
        // itself is not part of the check.
        return this.doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<HistoryEntry>>() {

            @Override
            public ServiceOutcome<HistoryEntry> execute() throws Exception {
                return historyFactory.buildHistoryEntryFor(user, folio, expenditure);
            }
        });
    }

    @Override
    public ServiceOutcome<HistoryEntry> getFolioHistory(final FolioUser user, final Folio folio) {
        return this.doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<HistoryEntry>>() {

            @Override
            public ServiceOutcome<HistoryEntry> execute() throws Exception {
                return historyFactory.buildHistoryEntryFor(user, folio);
            }
        });
    }

    @Override
    public ServiceOutcome<HistoryEntry> getPortfolioHistory(final FolioUser user, final Portfolio portfolio) {
        // Portfolio history uses the portfolio variant of the edit-permission check before the
        // factory runs.
        return this.doWithUserWithPortfolioEditPermission(user, portfolio, new CommandWithReturn<ServiceOutcome<HistoryEntry>>() {

            @Override
            public ServiceOutcome<HistoryEntry> execute() throws Exception {
                return historyFactory.buildHistoryEntryFor(user, portfolio);
            }
        });
    }
}
