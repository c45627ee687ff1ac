/*
 * Builds the history of a portfolio, a folio or one expenditure within a folio by fetching its
 * audit change set and converting each change with the matching entry factory. All three builders
 * follow one pattern. An invalid audit lookup comes back as a failed outcome carrying its errors
 * and no value. Otherwise every change is offered to the factory, declined ones are skipped, and
 * the rest keep the change set's order. The result is then a successful outcome with an empty
 * error collection, and an empty change set gives an empty but valid history.
 */
package com.pridedor.folio.service.audit;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.audit.Change;
import com.pridedor.folio.model.audit.ChangeSet;
import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.AuditRecords;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.web.rest.folio.audit.ChangeEntry;
import com.pridedor.folio.web.rest.folio.audit.HistoryEntry;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HistoryFactoryImpl implements HistoryFactory {

    @Autowired
    private AuditRecords auditRecords;
    @Resource
    private ChangeEntryFactory portfolioChangeEntryFactory;
    @Resource
    private ChangeEntryFactory folioChangeEntryFactory;
    @Resource
    private ChangeEntryFactory expenditureChangeEntryFactory;

    @Override
    public ServiceOutcome<HistoryEntry> buildHistoryEntryFor(FolioUser user, Portfolio portfolio) {
        HistoryEntry historyEntry = new HistoryEntry();

        ServiceOutcome<ChangeSet> changeSetServiceOutcome = auditRecords.getAuditRecord(user, portfolio);

        if (!changeSetServiceOutcome.isValid()) {
            return ServiceOutcomeImpl.from(changeSetServiceOutcome.getErrorCollection(), null);
        }

        ChangeSet changeSet = changeSetServiceOutcome.getReturnedValue();

        for (Change change : changeSet.list()) {
            // Factories return none for changes they cannot describe, so the history may hold
            // fewer entries than the change set.
            Maybe<ChangeEntry> changeEntry = portfolioChangeEntryFactory.buildChangeEntry(user, portfolio, change);
            if (changeEntry.isDefined()) {
                historyEntry.changes.add(changeEntry.get());
            }
        }

        return ServiceOutcomeImpl.from(new SimpleErrorCollection(), historyEntry);
    }

    @Override
    public ServiceOutcome<HistoryEntry> buildHistoryEntryFor(FolioUser user, Folio folio, Expenditure expenditure) {
        HistoryEntry historyEntry = new HistoryEntry();

        ServiceOutcome<ChangeSet> changeSetServiceOutcome = auditRecords.getAuditRecord(user, folio, expenditure);
        if (!changeSetServiceOutcome.isValid()) {
            return ServiceOutcomeImpl.from(changeSetServiceOutcome.getErrorCollection(), null);
        }

        ChangeSet changeSet = changeSetServiceOutcome.getReturnedValue();

        for (Change change : changeSet.list()) {
            // Expenditure changes go through the expenditure factory, which resolves ids and blurs
            // wages, rather than the folio one.
            Maybe<ChangeEntry> changeEntry = expenditureChangeEntryFactory.buildChangeEntry(user, folio, change);
            if (changeEntry.isDefined()) {
                historyEntry.changes.add(changeEntry.get());
            }
        }

        return ServiceOutcomeImpl.from(new SimpleErrorCollection(), historyEntry);
    }

    @Override
    public ServiceOutcome<HistoryEntry> buildHistoryEntryFor(FolioUser user, Folio folio) {
        HistoryEntry historyEntry = new HistoryEntry();

        ServiceOutcome<ChangeSet> changeSetServiceOutcome = auditRecords.getAuditRecord(user, folio);

        if (!changeSetServiceOutcome.isValid()) {
            return ServiceOutcomeImpl.from(changeSetServiceOutcome.getErrorCollection(), null);
        }

        ChangeSet changeSet = changeSetServiceOutcome.getReturnedValue();

        for (Change change : changeSet.list()) {
            Maybe<ChangeEntry> changeEntry = folioChangeEntryFactory.buildChangeEntry(user, folio, change);
            if (changeEntry.isDefined()) {
                historyEntry.changes.add(changeEntry.get());
            }
        }

        return ServiceOutcomeImpl.from(new SimpleErrorCollection(), historyEntry);
    }
}
