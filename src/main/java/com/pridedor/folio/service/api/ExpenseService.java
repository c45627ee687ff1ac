/*
 * Declares the operations on a folio's planned and actual expenditure: adding, changing, copying
 * and deleting expenses, revenues and positions, per-field edits, labels, baselines and cost
 * lookups, and the queries that list expenditure types and roles. Every method but the last takes
 * the acting FolioUser first, and all but the last two return a Jira ServiceOutcome, which carries
 * either the value or the errors. The lookups carry no annotation, while the writes carry Active
 * Objects' @Transactional on the interface itself.
 */
package com.pridedor.folio.service.api;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Baseline;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.ExpenditureSelection;
import com.pridedor.folio.model.expense.Expenditures;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.ExpenditureTypesEntry;
import com.pridedor.folio.web.rest.folio.ExpenditureTypesRequestEntry;
import com.pridedor.folio.web.rest.folio.ExpenseEditEntry;
import com.pridedor.folio.web.rest.folio.ExpenseEntry;
import com.pridedor.folio.web.rest.folio.ExpenseTypeEntry;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.PositionRoleEntry;
import com.pridedor.folio.web.rest.folio.cost.BudgetEntry;
import com.pridedor.folio.web.rest.folio.cost.ExpensePaymentsEntry;
import com.pridedor.folio.web.rest.folio.cost.PositionCostsEntry;
import com.pridedor.folio.web.rest.tempo.TeamRoleEntry;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Planned and actual expenses, positions and revenues of a folio; the writes run in one transaction each.
 */
public interface ExpenseService {
    /**
     * The category and expense type come as separate arguments next to the entry, unlike the edit
     * methods, which take one entry.
     */
    @Transactional
    ServiceOutcome<Expense> addExpense(FolioUser user, Folio folio, ExpenseCategory category, String expenseType,
            ExpenseEntry entry);

    @Transactional
    ServiceOutcome<Expense> updateExpense(FolioUser user, Folio folio, ExpenseEditEntry entry);

    /**
     * Takes a list of ExpenseTypeEntry rather than ids; one Boolean outcome reports on the whole
     * list at once.
     */
    @Transactional
    ServiceOutcome<Boolean> deleteExpenses(FolioUser user, Folio folio, List<ExpenseTypeEntry> expenseTypes);

    /**
     * Overloaded below without the Folio; a caller that holds only an expense id uses that form.
     */
    @Transactional
    ServiceOutcome<Boolean> deleteExpense(FolioUser user, Folio folio, Long expenseId);

    @Transactional
    ServiceOutcome<Boolean> deleteExpense(FolioUser user, Long expenseId);

    /**
     * Revenues are added and updated with the same ExpenseEditEntry as expense edits and come back
     * as an Expense.
     */
    @Transactional
    ServiceOutcome<Expense> addRevenue(FolioUser user, Folio folio, ExpenseEditEntry entry);

    @Transactional
    ServiceOutcome<Expense> updateRevenue(FolioUser user, Folio folio, ExpenseEditEntry entry);

    @Transactional
    ServiceOutcome<Position> addPosition(FolioUser user, Folio folio, PositionEditEntry entry);

    /**
     * Consulting revenue is entered with a PositionEditEntry and returned as a Position, the same
     * shapes as addPosition.
     */
    @Transactional
    ServiceOutcome<Position> addConsultingRevenue(FolioUser user, Folio folio, PositionEditEntry entry);

    @Transactional
    ServiceOutcome<Position> updatePosition(FolioUser user, Folio folio, PositionEditEntry entry);

    @Transactional
    ServiceOutcome<Position> updateConsultingRevenue(FolioUser user, Folio folio, PositionEditEntry entry);

    ServiceOutcome<Expense> getExpense(FolioUser user, Long expenseId);

    /**
     * Takes a Set of role entries, so a duplicate entry is dropped before the call.
     */
    @Transactional
    ServiceOutcome<Boolean> deletePositions(FolioUser user, Folio folio, Set<PositionRoleEntry> positionRoles);

    @Transactional
    ServiceOutcome<Boolean> deletePosition(FolioUser user, Folio folio, Long positionId);

    ServiceOutcome<Set<TeamRoleEntry>> findPositionRoles(FolioUser user, String query);

    /**
     * Costs up to a date for one position; the overload below takes an ExpenseCategory as well.
     */
    ServiceOutcome<PositionCostsEntry> getPositionCostsToDate(FolioUser user, Folio folio, Long positionId,
            LocalDate toDate);

    ServiceOutcome<PositionCostsEntry> getPositionCostsToDate(FolioUser user, Folio folio, Long positionId,
            ExpenseCategory category, LocalDate toDate);

    /**
     * The counterpart of getPositionCostsToDate for an expense id, returning payments rather than
     * costs.
     */
    ServiceOutcome<ExpensePaymentsEntry> getExpenseCostsToDate(FolioUser user, Folio folio, Long expenseId,
            LocalDate toDate);

    /**
     * Four overloads: a folio or a portfolio as scope, each with either a request entry or an
     * ExpenditureSelection.
     */
    ServiceOutcome<ExpenditureTypesEntry> getExpenditureTypesByCategories(FolioUser user, Folio folio,
            ExpenditureTypesRequestEntry expenditureTypesRequest);

    ServiceOutcome<ExpenditureTypesEntry> getExpenditureTypesByCategories(FolioUser user, Folio folio,
            ExpenditureSelection selection);

    ServiceOutcome<ExpenditureTypesEntry> getExpenditureTypesByCategories(FolioUser user, Portfolio portfolio,
            ExpenditureTypesRequestEntry expenditureTypesRequest);

    ServiceOutcome<ExpenditureTypesEntry> getExpenditureTypesByCategories(FolioUser user, Portfolio portfolio,
            ExpenditureSelection selection);

    /**
     * Both id maps and the clone flags apply to the whole list, and the copy of all listed
     * positions runs in one transaction; cloneWorkedHours exists only here, while copyExpenses
     * offers attachments alone.
     */
    @Transactional
    ServiceOutcome<List<Position>> copyPositions(FolioUser user, Folio sourceFolio, Folio destinationFolio,
            List<Position> positions, Map<Long, Long> customFieldsMapping, Map<Long, Long> baselinesMapping,
            boolean cloneWorkedHours, boolean cloneAttachments);

    @Transactional
    ServiceOutcome<List<Expense>> copyExpenses(FolioUser user, Folio sourceFolio, Folio destinationFolio,
            List<Expense> expenses, Map<Long, Long> customFieldsMapping, Map<Long, Long> baselinesMapping,
            boolean cloneAttachments);

    /**
     * Label removal returns a BudgetEntry rather than a Boolean, like the per-field updates.
     */
    @Transactional
    ServiceOutcome<BudgetEntry> removeExpenseLabel(FolioUser user, Folio folio, Long expenseId, String label);

    @Transactional
    ServiceOutcome<BudgetEntry> removePositionLabel(FolioUser user, Folio folio, Long positionId, String label);

    @Transactional
    ServiceOutcome<Boolean> deletePosition(FolioUser user, Long positionId);

    /**
     * setBaseline and setBaselineAsDraft share one signature and differ only by name, so the
     * method chosen, not an argument, decides the draft case.
     */
    @Transactional
    ServiceOutcome<Boolean> setBaseline(FolioUser user, Folio folio, ExpenditureCollectionType expenditureType,
            Baseline baseline);

    @Transactional
    ServiceOutcome<Boolean> setBaselineAsDraft(FolioUser user, Folio folio,
            ExpenditureCollectionType expenditureType, Baseline baseline);

    @Transactional
    ServiceOutcome<Boolean> deleteExpenditures(FolioUser user, Baseline baseline);

    /**
     * Expenses and revenues are rescheduled by two separate calls, each in its own transaction
     * when called on its own.
     */
    @Transactional
    ServiceOutcome<Boolean> reschedulePlannedExpenses(FolioUser user, Folio folio, LocalDate originalStartDate);

    @Transactional
    ServiceOutcome<Boolean> reschedulePlannedRevenues(FolioUser user, Folio folio, LocalDate originalStartDate);

    ServiceOutcome<Position> getPosition(FolioUser user, Folio folio, Long positionId);

    ServiceOutcome<Set<String>> getAllLabels(FolioUser user, Folio folio);

    /**
     * One method per editable field, each taking the whole ExpenseEditEntry and returning a
     * BudgetEntry; the position edits below reuse some of these names with a PositionEditEntry, so
     * the entry's static type picks the overload.
     */
    @Transactional
    ServiceOutcome<BudgetEntry> updateType(FolioUser user, Folio folio, ExpenseEditEntry request);

    @Transactional
    ServiceOutcome<BudgetEntry> updateCategory(FolioUser user, Folio folio, ExpenseEditEntry request);

    @Transactional
    ServiceOutcome<BudgetEntry> updateName(FolioUser user, Folio folio, ExpenseEditEntry request);

    @Transactional
    ServiceOutcome<BudgetEntry> updateAmount(FolioUser user, Folio folio, ExpenseEditEntry request);

    @Transactional
    ServiceOutcome<BudgetEntry> updateCurrency(FolioUser user, Folio folio, ExpenseEditEntry request);

    @Transactional
    ServiceOutcome<BudgetEntry> updateDescription(FolioUser user, Folio folio, ExpenseEditEntry request);

    @Transactional
    ServiceOutcome<BudgetEntry> updateAccount(FolioUser user, Folio folio, ExpenseEditEntry request);

    @Transactional
    ServiceOutcome<BudgetEntry> updateFirstPaymentDate(FolioUser user, Folio folio, ExpenseEditEntry request);

    @Transactional
    ServiceOutcome<BudgetEntry> updateLastPaymentDate(FolioUser user, Folio folio, ExpenseEditEntry request);

    /**
     * Custom field edits name their target by an id argument instead of reading it from an edit
     * entry: an expense id here, a member id in the next method.
     */
    @Transactional
    ServiceOutcome<BudgetEntry> updateExpenseCustomField(FolioUser user, Folio folio, Long expenseId,
            CustomFieldEntry request);

    @Transactional
    ServiceOutcome<BudgetEntry> updateMemberCustomField(FolioUser user, Folio folio, Long memberId,
            CustomFieldEntry request);

    @Transactional
    ServiceOutcome<BudgetEntry> updateCategory(FolioUser user, Folio folio, PositionEditEntry request);

    @Transactional
    ServiceOutcome<BudgetEntry> updateRole(FolioUser user, Folio folio, PositionEditEntry request);

    @Transactional
    ServiceOutcome<BudgetEntry> updateName(FolioUser user, Folio folio, PositionEditEntry request);

    @Transactional
    ServiceOutcome<BudgetEntry> updateWage(FolioUser user, Folio folio, PositionEditEntry request);

    @Transactional
    ServiceOutcome<BudgetEntry> updateDescription(FolioUser user, Folio folio, PositionEditEntry request);

    @Transactional
    ServiceOutcome<BudgetEntry> updateAccount(FolioUser user, Folio folio, PositionEditEntry request);

    @Transactional
    ServiceOutcome<BudgetEntry> updateOTRule(FolioUser user, Folio folio, PositionEditEntry request);

    @Transactional
    ServiceOutcome<BudgetEntry> updateWorkloadScheme(FolioUser user, Folio folio, PositionEditEntry request);

    @Transactional
    ServiceOutcome<BudgetEntry> updateHolidayScheme(FolioUser user, Folio folio, PositionEditEntry request);

    /**
     * Takes a baselineId beside the collection type; it is a boxed Long, so null can be passed.
     */
    ServiceOutcome<Expenditures> getExpenditureCollection(FolioUser user, Folio folio,
            ExpenditureCollectionType type, Long baselineId);

    /**
     * Returns a bare List, so there is no ServiceOutcome to carry errors.
     */
    List<String> getExpenseTypesForCategories(FolioUser user, Folio folio,
            ExpenditureCollectionType expenditureCollectionType, List<String> requestedCategories);

    /**
     * The only method without a FolioUser argument; it also returns a bare List.
     */
    List<Integer> getPositionRoleIdsForExpenditureCollection(Folio folio,
            ExpenditureCollectionType expenditureCollectionType);
}
