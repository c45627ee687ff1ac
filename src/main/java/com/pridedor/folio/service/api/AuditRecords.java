/*
 * Declares reads, checks and deletions of recorded changes, returned as ChangeSet. Changes can be
 * scoped to a folio, an expenditure within a folio, a portfolio, or one ExpenditureCollectionType
 * of a folio. Every call takes the acting FolioUser and returns a ServiceOutcome.
 */
package com.pridedor.folio.service.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.audit.ChangeSet;
import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;

import java.util.Date;

/**
 * Record changes in EWM entities.
 */
public interface AuditRecords {

    ServiceOutcome<ChangeSet> getAuditRecord(FolioUser user, Folio folio, Expenditure expenditure);

    ServiceOutcome<ChangeSet> getAuditRecord(FolioUser user, Portfolio portfolio);

    ServiceOutcome<ChangeSet> getAuditRecord(FolioUser user, Folio folio);

    ServiceOutcome<ChangeSet> getAuditRecord(FolioUser user, Folio folio, ExpenditureCollectionType type);

    ServiceOutcome<ChangeSet> getAuditRecord(FolioUser user, Folio folio, ExpenditureCollectionType type, Date from);

    /**
     * The Since variants add a from Date bound to the folio and collection type; the plain
     * variants carry no date bound.
     */
    ServiceOutcome<Boolean> hasRecordedChangesSince(FolioUser user, Folio folio, ExpenditureCollectionType type,
                                                    Date from);

    ServiceOutcome<Boolean> hasRecordedChanges(FolioUser user, Folio folio, ExpenditureCollectionType type);

    ServiceOutcome<Boolean> deleteRecordedChangesSince(FolioUser user, Folio folio, ExpenditureCollectionType type,
                                                       Date from);

    ServiceOutcome<Boolean> deleteRecordedChanges(FolioUser user, Folio folio, ExpenditureCollectionType type);
}
