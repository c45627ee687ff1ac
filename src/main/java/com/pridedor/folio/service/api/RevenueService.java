/*
 * Declares reading and editing of a folio's revenue. Reads return actual or planned revenue,
 * optionally for one period or for a given baseline, or the latest baseline, or rows for export.
 * Edits add or update plain and consulting revenue, switch consulting revenue to the price rate
 * table, delete revenues, copy to actual, discard a draft or import planned costs. Every edit is
 * marked @Transactional and returns either a budget entry or a Boolean.
 */
package com.pridedor.folio.service.api;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.ExpenseEditEntry;
import com.pridedor.folio.web.rest.folio.ExportRow;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.cost.BudgetEntry;
import com.pridedor.folio.web.rest.folio.revenue.MarkupEntry;

import java.util.List;

public interface RevenueService {
    ServiceOutcome<BudgetEntry> getRevenue(FolioUser user, Folio folio);

    ServiceOutcome<BudgetEntry> getRevenueFor(FolioUser user, Folio folio, Period period);

    ServiceOutcome<BudgetEntry> getPlannedRevenue(FolioUser user, Folio folio);

    /**
     * Picks a specific baseline by id instead of the default planned revenue.
     */
    ServiceOutcome<BudgetEntry> getPlannedRevenue(FolioUser user, Folio folio, Long baselineId);

    ServiceOutcome<BudgetEntry> getPlannedRevenueFor(FolioUser user, Folio folio, Period period);

    /**
     * Combines a baseline id with a period.
     */
    ServiceOutcome<BudgetEntry> getPlannedRevenueFor(FolioUser user, Folio folio, Long baselineId, Period period);

    ServiceOutcome<BudgetEntry> getLatestBaseline(FolioUser user, Folio folio);

    ServiceOutcome<List<ExportRow>> getRevenueExportData(FolioUser user, Folio folio);

    /**
     * The planned export takes a baseline id, while the actual export does not.
     */
    ServiceOutcome<List<ExportRow>> getPlannedRevenueExportData(FolioUser user, Folio folio, Long baselineId);

    @Transactional
    ServiceOutcome<BudgetEntry> addRevenue(FolioUser user, Folio folio, ExpenseEditEntry expenseEditEntry);

    @Transactional
    ServiceOutcome<BudgetEntry> updateRevenue(FolioUser user, Folio folio, ExpenseEditEntry expenseEditEntry);

    @Transactional
    ServiceOutcome<BudgetEntry> addConsultingRevenue(FolioUser user, Folio folio, PositionEditEntry positionEditEntry);

    @Transactional
    ServiceOutcome<BudgetEntry> updateConsultingRevenue(FolioUser user, Folio folio, PositionEditEntry positionEditEntry);

    /**
     * Switches price rate table use on or off for one consulting revenue item, identified by id.
     */
    @Transactional
    ServiceOutcome<BudgetEntry> setUsingPriceRateTableForConsultingRevenue(FolioUser user, Folio folio, Long id, Boolean usePriceRateTable);

    /**
     * Deletes the revenues described by the given budget entry and reports the result as a
     * Boolean.
     */
    @Transactional
    ServiceOutcome<Boolean> deleteRevenues(FolioUser user, Folio folio, BudgetEntry budget);

    /**
     * Copies entries of the given budget to actual revenue and returns the resulting budget.
     */
    @Transactional
    ServiceOutcome<BudgetEntry> copyExpensesToActual(FolioUser user, Folio folio, BudgetEntry budget);

    /**
     * Discards the folio's draft and reports the result as a Boolean.
     */
    @Transactional
    ServiceOutcome<Boolean> discardDraft(FolioUser user, Folio folio);

    /**
     * Imports planned costs as revenue, driven by a markup entry.
     */
    @Transactional
    ServiceOutcome<BudgetEntry> importPlannedCosts(FolioUser user, Folio folio, MarkupEntry markupEntry);
}
