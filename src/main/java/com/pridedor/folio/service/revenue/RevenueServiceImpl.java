/*
 * Serves the revenue side of a folio: it reads actual and planned revenue as a BudgetEntry,
 * exports revenue rows, and adds, updates and deletes revenue expenses and consulting positions.
 * It can also turn a baseline's budgeted positions and expenses into planned revenue with a
 * markup. Most public methods run their work inside a CommandWithReturn passed to a permission
 * wrapper. Reads and writes go through ExpenseService and the DAOs, and each result is rebuilt
 * with budgetFactory.buildEntry together with the caller's team roles. When a lower-level outcome
 * is invalid, its error collection is passed on with a null value and the remaining steps are
 * skipped.
 */
package com.pridedor.folio.service.revenue;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.customfield.CustomFieldDao;
import com.pridedor.folio.model.expense.Baseline;
import com.pridedor.folio.model.expense.BaselineDao;
import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Expenditures;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.ExpenseDao;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.AttachmentService;
import com.pridedor.folio.service.api.BaselineService;
import com.pridedor.folio.service.api.BudgetService;
import com.pridedor.folio.service.api.ExpenseService;
import com.pridedor.folio.service.api.RevenueService;
import com.pridedor.folio.service.budget.BudgetFactory;
import com.pridedor.folio.service.expense.ExpenditureFactory;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.web.rest.folio.ExpenseCategoryEntry;
import com.pridedor.folio.web.rest.folio.ExpenseEditEntry;
import com.pridedor.folio.web.rest.folio.ExpenseEntry;
import com.pridedor.folio.web.rest.folio.ExportRow;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.cost.BudgetEntry;
import com.pridedor.folio.web.rest.folio.revenue.MarkupEntry;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RevenueServiceImpl extends AbstractResultService implements RevenueService {
    @Autowired
    private BaselineService baselineService;
    @Autowired
    private ExpenseService expenseService;
    @Autowired
    private BudgetFactory budgetFactory;
    @Autowired
    private BudgetService budgetService;
    @Autowired
    private ExpenditureFactory expenditureFactory;
    /**
     * The DAOs are read directly, bypassing ExpenseService, when loading the current baseline and
     * when fetching positions and expenses for export or import.
     */
    @Autowired
    private BaselineDao baselineDao;
    @Autowired
    private ExpenseDao expenseDao;
    @Autowired
    private CustomFieldDao customFieldDao;
    @Autowired
    private AttachmentService attachmentService;

    /**
     * Uses the folio's evaluation period, while the planned-revenue reads use folio.getPeriod(),
     * so actual and planned figures can cover different ranges.
     */
    @Override
    public ServiceOutcome<BudgetEntry> getRevenue(FolioUser user, final Folio folio) {
        return getRevenueFor(user, folio, folio.getEvaluationPeriod());
    }

    /**
     * Runs no permission wrapper of its own, so callers that need an access check must make it
     * first. A null baseline id asks ExpenseService for the REVENUE collection without naming a
     * baseline.
     */
    @Override
    public ServiceOutcome<BudgetEntry> getRevenueFor(FolioUser user, Folio folio, Period evaluationPeriod) {
        ServiceOutcome<Expenditures> expenseServiceOutcome =
                expenseService.getExpenditureCollection(user, folio, ExpenditureCollectionType.REVENUE, null);
        if (!expenseServiceOutcome.isValid()) {
            return ServiceOutcomeImpl.from(expenseServiceOutcome.getErrorCollection(), null);
        }
        return ServiceOutcomeImpl.ok(budgetFactory.buildEntry(user, folio,
                expenseServiceOutcome.get(), evaluationPeriod,
                getTeamRoles(user)));
    }

    /**
     * Exports the REVENUE collection with no baseline id; the private overload sets out the row
     * order and how empty groups are skipped.
     */
    @Override
    public ServiceOutcome<List<ExportRow>> getRevenueExportData(final FolioUser user, final Folio folio) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<List<ExportRow>>>() {
            @Override
            public ServiceOutcome<List<ExportRow>> execute() throws Exception {
                return ServiceOutcomeImpl.ok(getExportRows(user, folio, ExpenditureCollectionType.REVENUE));
            }
        });
    }

    @Override
    public ServiceOutcome<List<ExportRow>> getPlannedRevenueExportData(final FolioUser user, final Folio folio, final Long baselineId) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<List<ExportRow>>>() {
            @Override
            public ServiceOutcome<List<ExportRow>> execute() throws Exception {
                return ServiceOutcomeImpl.ok(getExportRows(user, folio, ExpenditureCollectionType.PLANNED, baselineId));
            }
        });
    }

    /**
     * Delegates to the four-argument getPlannedRevenueFor with a null baseline id and the folio's
     * full period, all within the access check.
     */
    @Override
    public ServiceOutcome<BudgetEntry> getPlannedRevenue(final FolioUser user, final Folio folio) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                return getPlannedRevenueFor(user, folio, folio.getPeriod());
            }
        });
    }

    @Override
    public ServiceOutcome<BudgetEntry> getPlannedRevenue(final FolioUser user, final Folio folio, final Long baselineId) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                return getPlannedRevenueFor(user, folio, baselineId, folio.getPeriod());
            }
        });
    }

    @Override
    public ServiceOutcome<BudgetEntry> getPlannedRevenueFor(final FolioUser user, final Folio folio, final Period evaluationPeriod) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                return getPlannedRevenueFor(user, folio, null, evaluationPeriod);
            }
        });
    }

    /**
     * Does the actual planned-revenue read for every planned overload. It requests the PLANNED
     * collection for the given baseline id, which may be null, and builds the entry over the given
     * evaluation period.
     */
    @Override
    public ServiceOutcome<BudgetEntry> getPlannedRevenueFor(FolioUser user, Folio folio, Long baselineId,
                                                            Period evaluationPeriod) {
        ServiceOutcome<Expenditures> expenseServiceOutcome =
                expenseService.getExpenditureCollection(user, folio, ExpenditureCollectionType.PLANNED, baselineId);
        if (!expenseServiceOutcome.isValid()) {
            return ServiceOutcomeImpl.from(expenseServiceOutcome.getErrorCollection(), null);
        }
        return ServiceOutcomeImpl.ok(budgetFactory.buildEntry(user, folio,
                expenseServiceOutcome.getReturnedValue(), evaluationPeriod,
                getTeamRoles(user)));
    }

    /**
     * Prefers the folio's current PLANNED baseline when one exists and otherwise falls back to the
     * baseline-less planned read. Either branch calls a public method that repeats the access
     * check inside the one already running.
     */
    @Override
    public ServiceOutcome<BudgetEntry> getLatestBaseline(final FolioUser user, final Folio folio) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                Maybe<Baseline> currentBaseline = baselineDao.getCurrentBaseline(folio.getId(), ExpenditureCollectionType.PLANNED);
                if (currentBaseline.isDefined()) {
                    return getPlannedRevenue(user, folio, currentBaseline.get().getId());
                }
                return getPlannedRevenue(user, folio);
            }
        });
    }

    /**
     * Saves a single revenue expense, attaches a file if one is present, and returns an entry
     * built only from the new expense added to the collection chosen for the entry.
     */
    @Override
    public ServiceOutcome<BudgetEntry> addRevenue(final FolioUser user, final Folio folio, final ExpenseEditEntry entry) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                // Sets the caller's entry object to revenue before it goes downstream, so the flag
                // stays set on that object after the call.
                entry.revenue = true;
                ServiceOutcome<Expense> expenseServiceOutcome = expenseService.addRevenue(user, folio, entry);
                if (!expenseServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(expenseServiceOutcome.getErrorCollection(), null);
                }
                Expense expense = expenseServiceOutcome.getReturnedValue();
                // The attachment is created only after the expense has been saved, because
                // createAttachment needs the saved expense to link to.
                if (entry.attachment != null) {
                    attachmentService.createAttachment(user, folio, expense, entry.attachment);
                }
                return ServiceOutcomeImpl.ok(budgetFactory.buildEntry(user, folio,
                        getExpenditureCollection(entry).addExpenditures(Lists.newArrayList(expense)),
                        getEvaluationPeriod(folio, entry.actual),
                        getTeamRoles(user)));
            }
        });
    }

    /**
     * Works like addRevenue but updates an existing expense and handles no attachment.
     */
    @Override
    public ServiceOutcome<BudgetEntry> updateRevenue(final FolioUser user, final Folio folio, final ExpenseEditEntry entry) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                entry.revenue = true;
                ServiceOutcome<Expense> expenseServiceOutcome = expenseService.updateRevenue(user, folio, entry);
                if (!expenseServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(expenseServiceOutcome.getErrorCollection(), null);
                }
                Expense expense = expenseServiceOutcome.getReturnedValue();
                return ServiceOutcomeImpl.ok(budgetFactory.buildEntry(user, folio,
                        getExpenditureCollection(entry).addExpenditures(Lists.newArrayList(expense)),
                        getEvaluationPeriod(folio, entry.actual),
                        getTeamRoles(user)));
            }
        });
    }

    /**
     * An actual entry creates exactly one position through addConsultingRevenue. A planned entry
     * creates entry.times positions through addPosition, and the returned entry lists every
     * position created.
     */
    @Override
    public ServiceOutcome<BudgetEntry> addConsultingRevenue(final FolioUser user, final Folio folio, final PositionEditEntry entry) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                entry.revenue = true;
                List<Position> positions = Lists.newArrayList();
                if (entry.actual) {
                    ServiceOutcome<Position> positionServiceOutcome = expenseService.addConsultingRevenue(user, folio, entry);
                    if (!positionServiceOutcome.isValid()) {
                        return ServiceOutcomeImpl.from(positionServiceOutcome.getErrorCollection(), null);
                    }
                    positions.add(positionServiceOutcome.getReturnedValue());
                } else {
                    // Keeps the original name because entry.name is overwritten on each pass; the
                    // entry is left holding the last suffixed name.
                    String name = entry.name;
                    // With times set to 3 and name "Dev", the loop saves "Dev #01", "Dev #02" and
                    // "Dev #03", while times of 1 keeps "Dev" unchanged. A times of zero or less
                    // creates no position and builds the entry from an empty list.
                    for (int i = 1; i <= entry.times; i++) {
                        entry.name = name + (entry.times > 1 ? getIncrement(i) : "");
                        // The planned positions are saved with user.sudo() rather than the caller.
                        // A failure on any pass returns that error at once, and positions saved on
                        // earlier passes are not removed here.
                        ServiceOutcome<Position> positionServiceOutcome = expenseService.addPosition(user.sudo(), folio, entry);
                        if (!positionServiceOutcome.isValid()) {
                            return ServiceOutcomeImpl.from(positionServiceOutcome.getErrorCollection(), null);
                        }
                        positions.add(positionServiceOutcome.getReturnedValue());
                    }
                }
                return ServiceOutcomeImpl.ok(budgetFactory.buildEntry(user, folio,
                        getExpenditureCollection(entry).addExpenditures(Lists.newArrayList(positions)),
                        getEvaluationPeriod(folio, entry.actual), getTeamRoles(user)));
            }
        });
    }

    /**
     * Picks updateConsultingRevenue for actual entries and updatePosition for planned ones, then
     * builds the entry from the single updated position.
     */
    @Override
    public ServiceOutcome<BudgetEntry> updateConsultingRevenue(final FolioUser user, final Folio folio, final PositionEditEntry entry) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                entry.revenue = true;
                ServiceOutcome<Position> positionServiceOutcome;
                if (entry.actual) {
                    positionServiceOutcome = expenseService.updateConsultingRevenue(user, folio, entry);
                } else {
                    positionServiceOutcome = expenseService.updatePosition(user, folio, entry);
                }
                if (!positionServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(positionServiceOutcome.getErrorCollection(), null);
                }
                Position position = positionServiceOutcome.getReturnedValue();
                return ServiceOutcomeImpl.ok(budgetFactory.buildEntry(user, folio,
                        getExpenditureCollection(entry).addExpenditures(Lists.newArrayList(position)),
                        getEvaluationPeriod(folio, entry.actual),
                        getTeamRoles(user)));
            }
        });
    }

    /**
     * Unlike most methods here, this one is wrapped in the folio edit-permission check, not the
     * access check.
     */
    @Override
    public ServiceOutcome<BudgetEntry> setUsingPriceRateTableForConsultingRevenue(final FolioUser user, final Folio folio, final Long positionId,
                                                                                  final Boolean isApplyingPriceTableRate) {
        return doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                // A null flag is treated as false, so a missing value turns price-table rates off.
                boolean doApplyUserRates = Boolean.TRUE.equals(isApplyingPriceTableRate);
                Position position = positionDao.load(folio, positionId);
                // The position is written back only when the flag actually changes, which avoids
                // an update call when nothing differs.
                if (position.isApplyingUserRates() != doApplyUserRates) {
                    position.setApplyUserRates(doApplyUserRates);
                    position = positionDao.update(user, folio, position);
                }
                // The result always uses a REVENUE collection and the folio's evaluation period,
                // whatever collection the position came from.
                BudgetEntry budgetEntry = budgetFactory.buildEntry(user, folio,
                        new Expenditures(ExpenditureCollectionType.REVENUE).addExpenditures(position),
                        folio.getEvaluationPeriod(), getTeamRoles(user));

                return ServiceOutcomeImpl.ok(budgetEntry);
            }
        });
    }

    /**
     * Deletes the opex category first and then the capex category. If the opex deletion fails, its
     * errors are returned and capex is never touched.
     */
    @Override
    public ServiceOutcome<Boolean> deleteRevenues(final FolioUser user, final Folio folio, final BudgetEntry entry) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                ServiceOutcome<Boolean> booleanServiceOutcome = deleteRevenues(user, folio, entry.getOpexCategory());
                if (!booleanServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(booleanServiceOutcome.getErrorCollection(), null);
                }
                return deleteRevenues(user, folio, entry.getCapexCategory());
            }
        });
    }

    @Override
    public ServiceOutcome<BudgetEntry> copyExpensesToActual(FolioUser user, Folio folio, BudgetEntry expenses) {
        // Forwards the request to BudgetService with CostOrRevenue.REVENUES, which selects the
        // revenue side of the copy.
        return budgetService.copyExpensesToActual(user, folio, expenses, CostOrRevenue.REVENUES);
    }

    /**
     * Removes only the PLANNED draft baseline, under the access check.
     */
    @Override
    public ServiceOutcome<Boolean> discardDraft(final FolioUser user, final Folio folio) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                return baselineService.deleteDraft(user, folio, ExpenditureCollectionType.PLANNED);
            }
        });
    }

    /**
     * Requires update permission. Every budgeted position and expense of the requested baseline is
     * copied as a marked-up planned item, and the result is an entry containing only the newly
     * created items.
     */
    @Override
    public ServiceOutcome<BudgetEntry> importPlannedCosts(final FolioUser user, final Folio folio, final MarkupEntry request) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                // The budget outcome is used only as a gate: if the folio's budget cannot be read,
                // its errors are returned before anything is created.
                ServiceOutcome<BudgetEntry> budgetEntry = budgetService.getBudget(user, folio);
                if (!budgetEntry.isValid()) {
                    return ServiceOutcomeImpl.from(budgetEntry.getErrorCollection(), null);
                }

                Expenditures plannedRevenues = new Expenditures(ExpenditureCollectionType.PLANNED);
                // Turns the percentage into a multiplier by dividing it by a hundred and adding
                // one, with 10 passed to the divide call. A positionMarkup of 20 gives 1 + 20/100
                // = 1.2.
                BigDecimal positionMarkup = BigDecimal.ONE.add(MathUtils.divide(request.positionMarkup, MathUtils.HUNDRED, 10));
                for (Position position : positionDao.getPositions(folio, ExpenditureCollectionType.BUDGET, request.baselineId)) {
                    Position plannedConsulting = position.asPlannedConsulting(positionMarkup);
                    // Each marked-up position is converted into an edit entry through the REST
                    // model so that it can go through the same addPosition path as a user-made
                    // position.
                    PositionEditEntry positionEditEntry = com.pridedor.folio.web.rest.api.model.position.Position.fromModel(
                            plannedConsulting).toEditEntry(user, folio, datePickerHelper, userFactory);
                    ServiceOutcome<Position> addPositionOutcome = expenseService.addPosition(user, folio, positionEditEntry);
                    // Stops at the first failed add, so items created on earlier passes stay saved
                    // while the error is returned.
                    if (!addPositionOutcome.isValid()) {
                        return ServiceOutcomeImpl.from(addPositionOutcome.getErrorCollection(), null);
                    }
                    plannedRevenues.addExpenditures((Expenditure) addPositionOutcome.getReturnedValue());
                }

                // Applies the same percentage-to-factor rule to expenses on its own, so positions
                // and expenses can carry different markups, for example 20 for positions and 5 for
                // expenses giving 1.2 and 1.05.
                BigDecimal expenseMarkup = BigDecimal.ONE.add(MathUtils.divide(request.expenseMarkup, MathUtils.HUNDRED, 10));
                for (Expense expense : expenseDao.getExpenses(folio, ExpenditureCollectionType.BUDGET, request.baselineId)) {
                    Expense plannedRevenue = expense.asPlannedRevenue(expenseMarkup);
                    // Passes an empty custom-field list and the folio's full period, then saves
                    // through addExpense using the category and type of the marked-up copy.
                    ExpenseEntry expenseEntry = expenditureFactory.buildExpenseEntry(user, folio, plannedRevenue, new ArrayList<>(), folio.getPeriod());
                    ServiceOutcome<Expense> addExpenseOutcome = expenseService.addExpense(user, folio, plannedRevenue.getCategory(), plannedRevenue.getType(), expenseEntry);
                    if (!addExpenseOutcome.isValid()) {
                        return ServiceOutcomeImpl.from(addExpenseOutcome.getErrorCollection(), null);
                    }
                    plannedRevenues.addExpenditures((Expenditure) addExpenseOutcome.getReturnedValue());
                }

                // Builds over folio.getPeriod(), the same range the planned-revenue reads use.
                return ServiceOutcomeImpl.ok(budgetFactory.buildEntry(user, folio, plannedRevenues,
                        folio.getPeriod(), getTeamRoles(user)));
            }
        });
    }

    /**
     * A null baseline id lets the DAOs choose their default for the collection type.
     */
    private List<ExportRow> getExportRows(FolioUser user, Folio folio, ExpenditureCollectionType type) {
        return getExportRows(user, folio, type, null);
    }

    /**
     * Position rows always come before expense rows. Custom field values are loaded onto each item
     * before it is grouped so that the export factory can include them.
     */
    private List<ExportRow> getExportRows(FolioUser user, Folio folio, ExpenditureCollectionType type, Long baselineId) {
        List<ExportRow> rows = Lists.newArrayList();

        Expenditures positions = new Expenditures(type);
        Expenditures expenses = new Expenditures(type);

        for (Position position : positionDao.getPositions(folio, type, baselineId)) {
            position.setCustomFieldValues(customFieldDao.getCustomFieldValues(position));
            positions.addExpenditures(position);
        }
        // An empty group is skipped, so the factory is never called with no items and a folio with
        // no revenue exports an empty list.
        if (!positions.getExpenditures().isEmpty()) {
            rows.addAll(expenditureFactory.buildExportPositionRow(user, folio, positions, getTeamRoles(user)));
        }

        for (Expense expense : expenseDao.getExpenses(folio, type, baselineId)) {
            expense.setCustomFieldValues(customFieldDao.getCustomFieldValues(expense));
            expenses.addExpenditures(expense);
        }
        if (!expenses.getExpenditures().isEmpty()) {
            rows.addAll(expenditureFactory.buildExportExpenditureRow(user, folio, expenses));
        }

        return rows;
    }

    /**
     * A null category counts as nothing to delete and returns success. Otherwise expenses are
     * deleted by their types before positions by their roles, and the first failure is returned
     * with false.
     */
    private ServiceOutcome<Boolean> deleteRevenues(final FolioUser user, final Folio folio, final ExpenseCategoryEntry category) {
        if (category == null) {
            return ServiceOutcomeImpl.ok(true);
        }
        ServiceOutcome<Boolean> deleteExpenses = expenseService.deleteExpenses(user, folio, category.getExpenseTypes());
        if (!deleteExpenses.isValid()) {
            return ServiceOutcomeImpl.from(deleteExpenses.getErrorCollection(), false);
        }
        ServiceOutcome<Boolean> deletePositions = expenseService.deletePositions(user, folio, category.getPositionRoles());
        if (!deletePositions.isValid()) {
            return ServiceOutcomeImpl.from(deletePositions.getErrorCollection(), false);
        }
        return ServiceOutcomeImpl.ok(true);
    }

    /**
     * Pads single digits with a zero so the names sort in order: 3 gives " #03" and 12 gives "
     * #12".
     */
    private String getIncrement(int i) {
        return (i < 10 ? " #0" : " #") + i;
    }
}
