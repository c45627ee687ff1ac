/*
 * Declares budget, actual, forecast and export reads for a folio, plus writes that add, update,
 * copy and delete expenses and positions. Reads return BudgetEntry, FolioMatrix, ForecastEntry,
 * SimulatorEntry, ScopeEntry, ValueOverTimeEntry or lists of ExportRow inside a ServiceOutcome.
 * Each write, including discardDraft, is marked @Transactional, so Active Objects runs it in one
 * transaction. Several reads come in overloads that add a position id limit, a Period timeline or
 * LocalDate bounds.
 */
package com.pridedor.folio.service.api;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.ExpenditureSelection;
import com.pridedor.folio.model.expense.matrix.FolioMatrix;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.ExpenseEditEntry;
import com.pridedor.folio.web.rest.folio.ExportRow;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.cost.BudgetEntry;
import com.pridedor.folio.web.rest.folio.cost.ScopeEntry;
import com.pridedor.folio.web.rest.folio.cost.ValueOverTimeEntry;
import com.pridedor.folio.web.rest.folio.forecast.ForecastEntry;
import com.pridedor.folio.web.rest.folio.forecast.SimulatorEntry;

import java.util.List;

import org.joda.time.LocalDate;

/**
 * Returns budgets in various formats.
 */
public interface BudgetService {

    /**
     * Dotted key string for the case of no unplanned positions; as an interface field it is
     * implicitly static and final.
     */
    static final String NO_UNPLANNED_POSITIONS = "kt.position.no.unplanned";

    ServiceOutcome<BudgetEntry> getBudget(FolioUser currentUser, Folio folio);

    /**
     * Overload that narrows the budget to one position by id.
     */
    ServiceOutcome<BudgetEntry> getBudget(FolioUser currentUser, Folio folio, Long limitToPositionId);

    ServiceOutcome<BudgetEntry> getBudgetForTimeline(FolioUser currentUser, Folio folio, Period timeline);

    /**
     * Combines the position id limit with a Period timeline.
     */
    ServiceOutcome<BudgetEntry> getBudgetForTimeline(FolioUser currentUser, Folio folio, Long limitToPositionId,
                                                     Period timeline);

    ServiceOutcome<BudgetEntry> getLatestBaseline(FolioUser currentUser, Folio folio);

    @Transactional
    ServiceOutcome<Boolean> discardDraft(FolioUser currentUser, Folio folio);

    ServiceOutcome<BudgetEntry> getActual(FolioUser currentUser, Folio folio);

    ServiceOutcome<BudgetEntry> getActualForTimeline(FolioUser currentUser, Folio folio, Period timeline);

    ServiceOutcome<List<ExportRow>> getActualExpenseData(FolioUser currentUser, Folio folio);

    ServiceOutcome<List<ExportRow>> getBudgetExportData(FolioUser currentUser, Folio folio, Long limitToPositionId);

    ServiceOutcome<FolioMatrix> getExpenditureMatrix(FolioUser currentUser, Folio folio);

    /**
     * The matrix overloads take no date, a single LocalDate used in place of today, or start and
     * end dates with a scheduling info string.
     */
    ServiceOutcome<FolioMatrix> getExpenditureMatrix(FolioUser currentUser, Folio folio, LocalDate basedOnToday);

    ServiceOutcome<FolioMatrix> getExpenditureMatrix(FolioUser currentUser, Folio folio, LocalDate start, LocalDate end, String schedulingInfo);

    ServiceOutcome<ForecastEntry> getForecast(FolioUser currentUser, Folio folio, CostOrRevenue costOrRevenue, ExpenditureSelection selection);

    ServiceOutcome<SimulatorEntry> getForecastSimulation(FolioUser currentUser, Folio folio, LocalDate dateForActual);

    @Transactional
    ServiceOutcome<BudgetEntry> addExpense(FolioUser currentUser, Folio folio, ExpenseEditEntry expense);

    @Transactional
    ServiceOutcome<BudgetEntry> copyExpensesToActual(FolioUser currentUser, Folio folio, BudgetEntry selection);

    /**
     * The expenses to copy arrive as a BudgetEntry selection; this overload also takes a
     * CostOrRevenue.
     */
    @Transactional
    ServiceOutcome<BudgetEntry> copyExpensesToActual(FolioUser currentUser, Folio folio, BudgetEntry selection, CostOrRevenue costOrRevenue);

    @Transactional
    ServiceOutcome<BudgetEntry> updateExpense(FolioUser currentUser, Folio folio, ExpenseEditEntry expense);

    @Transactional
    ServiceOutcome<BudgetEntry> addPositions(FolioUser currentUser, Folio folio, PositionEditEntry positions);

    @Transactional
    ServiceOutcome<BudgetEntry> updatePosition(FolioUser currentUser, Folio folio, PositionEditEntry positions);

    ServiceOutcome<ScopeEntry> getScopeDetails(FolioUser currentUser, Folio folio);

    /**
     * Deletion also receives the expenses as a BudgetEntry and returns only a Boolean outcome.
     */
    @Transactional
    ServiceOutcome<Boolean> deleteExpenses(FolioUser currentUser, Folio folio, BudgetEntry entries);

    /**
     * Creates positions from a PositionEditEntry based on Jira issues and answers with a
     * BudgetEntry.
     */
    @Transactional
    ServiceOutcome<BudgetEntry> createPositionsBasedOnJiraIssues(FolioUser currentUser, Folio folio, PositionEditEntry entry);

    /**
     * Value over time is selected by collection type and a position id passed as limitToPosition.
     */
    ServiceOutcome<ValueOverTimeEntry> getValueOverTime(FolioUser currentUser, Folio folio, ExpenditureCollectionType type, Long limitToPosition);
}
