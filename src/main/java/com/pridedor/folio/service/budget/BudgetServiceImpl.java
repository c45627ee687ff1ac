/*
 * Handles the budget side of a folio. It reads planned (BUDGET) and ACTUAL expenditures, adds and
 * edits expenses and positions, copies planned expenses into actual ones, builds export rows, and
 * assembles forecast, matrix, scope and value-over-time views. Each public method runs its work
 * inside one of the inherited doWith... permission wrappers. It hands persistence and validation
 * to the expense, team, baseline and folio services or DAOs, then turns the result into a REST
 * entry through a factory, mostly BudgetFactory.buildEntry. Every step's ServiceOutcome is
 * checked, and the first invalid one is returned at once; steps that already ran are not undone
 * here. Several mutating methods change the incoming entry objects in place before passing them
 * on.
 */
package com.pridedor.folio.service.budget;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.util.ErrorCollection;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.customfield.CustomFieldDao;
import com.pridedor.folio.model.expense.Baseline;
import com.pridedor.folio.model.expense.BaselineDao;
import com.pridedor.folio.model.expense.CostOverTime;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.ExpenditureSelection;
import com.pridedor.folio.model.expense.Expenditures;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.model.expense.ExpenseDao;
import com.pridedor.folio.model.expense.IssueExpensesRepository;
import com.pridedor.folio.model.expense.Payment;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.expense.matrix.FolioMatrix;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.time.WorkingSchedule;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.AttachmentService;
import com.pridedor.folio.service.api.BaselineService;
import com.pridedor.folio.service.api.BudgetService;
import com.pridedor.folio.service.api.ExpenseService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.TeamService;
import com.pridedor.folio.service.expense.ExpenditureFactory;
import com.pridedor.folio.service.expense.FolioMatrixFactory;
import com.pridedor.folio.service.folio.EarnedValueResolverProvider;
import com.pridedor.folio.service.folio.FolioFactory;
import com.pridedor.folio.service.folio.FolioFilterFactory;
import com.pridedor.folio.service.forecast.ForecastFactory;
import com.pridedor.folio.service.jira.IssueTypeStats;
import com.pridedor.folio.service.jira.collectors.earnedvalue.EarnedValueResolver;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.ExpenseCategoryEntry;
import com.pridedor.folio.web.rest.folio.ExpenseEditEntry;
import com.pridedor.folio.web.rest.folio.ExpenseEntry;
import com.pridedor.folio.web.rest.folio.ExpenseTypeEntry;
import com.pridedor.folio.web.rest.folio.ExportRow;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;
import com.pridedor.folio.web.rest.folio.WageEntry;
import com.pridedor.folio.web.rest.folio.cost.BudgetEntry;
import com.pridedor.folio.web.rest.folio.cost.MaxWorkLoadEntry;
import com.pridedor.folio.web.rest.folio.cost.ScopeEntry;
import com.pridedor.folio.web.rest.folio.cost.ValueOverTimeEntry;
import com.pridedor.folio.web.rest.folio.forecast.CostEntry;
import com.pridedor.folio.web.rest.folio.forecast.ForecastEntry;
import com.pridedor.folio.web.rest.folio.forecast.SimulatorEntry;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import static com.pridedor.folio.model.CostOrRevenue.COSTS;
import static com.pridedor.folio.model.CostOrRevenue.REVENUES;
import static com.pridedor.folio.model.comparator.PaymentIncurredDateComparator.byIncurredDate;
import static com.pridedor.folio.model.expense.ExpenditureCollectionType.ACTUAL;
import static com.pridedor.folio.model.expense.ExpenditureCollectionType.BUDGET;
import static com.pridedor.folio.model.expense.ExpenditureCollectionType.plannedExpenditureCollectionTypeFor;
import static com.pridedor.folio.model.expense.PositionCollection.collectionOf;
import static com.pridedor.folio.service.api.EffortService.SECONDS_PER_HOUR;
import static com.pridedor.folio.web.rest.folio.forecast.CostEntry.costEntriesFrom;
import static java.math.BigDecimal.ZERO;
import static java.math.RoundingMode.CEILING;
import static java.math.RoundingMode.HALF_UP;

/**
 * Spring service whose collaborators are field-injected. The members positionDao, jiraService,
 * datePickerHelper, getTeamRoles, getEvaluationPeriod and the doWith... wrappers are not declared
 * in this class, so they are inherited and shared by every method below.
 */
@Service
public class BudgetServiceImpl extends AbstractResultService implements BudgetService {

    /**
     * Sentinel baseline id that getValueOverTime swaps for null before querying the DAOs. A caller
     * passing -1 therefore gets the same data as a caller asking with no baseline id, the case
     * that getBudget without a baseline also uses.
     */
    private static final int DRAFT_ID = -1;

    @Autowired
    private ExpenseDao expenseDao;

    @Autowired
    private CustomFieldDao customFieldDao;

    @Autowired
    private BaselineService baselineService;

    @Autowired
    private BaselineDao baselineDao;

    @Autowired
    private FolioService folioService;

    @Autowired
    private BudgetFactory budgetFactory;

    @Autowired
    private ForecastFactory forecastFactory;

    @Autowired
    private ExpenditureFactory expenditureFactory;

    @Autowired
    private FolioFactory folioFactory;

    @Autowired
    private FolioFilterFactory folioFilterFactory;

    @Autowired
    private FolioMatrixFactory matrixFactory;

    @Autowired
    private AttachmentService attachmentService;

    @Autowired
    private ExpenseService expenseService;

    @Autowired
    private TeamService teamService;

    @Autowired
    private EarnedValueResolverProvider earnedValueResolverProvider;

    @Autowired
    private IssueExpensesRepository issueExpensesRepository;

    /**
     * Drops the folio's BUDGET draft through the baseline service and returns that service's
     * outcome unchanged. No entry is rebuilt afterwards, so the Boolean comes straight from
     * deleteDraft.
     */
    @Override
    public ServiceOutcome<Boolean> discardDraft(FolioUser user, Folio folio) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                return baselineService.deleteDraft(user, folio, BUDGET);
            }
        });
    }

    /**
     * Returns the actual expenditures of the folio, including its assigned positions.
     */
    @Override
    public ServiceOutcome<BudgetEntry> getActual(FolioUser user, Folio folio) {
        // Team synchronization runs before any position is read, so the ACTUAL positions loaded
        // and grouped below reflect the current teams. Grouping receives the folio's accounts-sync
        // flag, so the same positions may be grouped differently depending on that flag.
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                //make sure the positions are up to date
                teamService.synchronizeTeams(user, folio);

                //group them
                List<Position> groupedPositions =
                        positionDao.groupPositionsByCategories(
                                folio,
                                positionDao.getPositions(folio, ACTUAL),
                                folio.isSynchedWithAccounts());

                // getActualFor keeps only the assigned positions that have been active as of the
                // end of the folio's evaluation period, and adds them to the actual expenses.
                return getActualFor(user, folio, groupedPositions, folio.getEvaluationPeriod(), getTeamRoles(user));
            }
        });
    }

    /**
     * Builds a forecast for costs or revenues over the folio's whole period, restricted to the
     * given selection. Teams are synchronized first so the matrix is built from current positions.
     */
    @Override
    public ServiceOutcome<ForecastEntry> getForecast(FolioUser user, Folio folio, CostOrRevenue type, ExpenditureSelection selection) {
        return doWithUserWithFolioBrowsePermission(user, folio, () -> {
            teamService.synchronizeTeams(user, folio);
            // Evaluation starts at the earlier of today and the last active date. A folio whose
            // last activity lies in the past is evaluated from that activity date; one whose last
            // active date lies after today is evaluated from today.
            final LocalDate startEvaluateFrom = DateUtils.earliest(TimeUtils.today(), folio.getLastActiveDate());
            FolioMatrix folioMatrix = matrixFactory.buildMatrixForSelection(user, folio, folio.getPeriod(), startEvaluateFrom, selection);
            ForecastEntry forecastEntry = forecastFactory.buildCostEntry(user, folio, folioMatrix, type);
            return ServiceOutcomeImpl.ok(forecastEntry);
        });
    }

    /**
     * Returns the actual expenditures of the folio for the given evaluation period.
     */
    @Override
    public ServiceOutcome<BudgetEntry> getActualForTimeline(FolioUser user, Folio folio, Period evaluationPeriod) {
        // Unlike getActual, the positions here are the folio's team members as returned by
        // positionDao, not regrouped by category, and the caller chooses the evaluation period.
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                //make sure the positions are up to date
                teamService.synchronizeTeams(user, folio);

                // Only these team members can be added as actual positions. getActualFor still
                // filters them to assigned ones active by the period end.
                List<Position> positions = positionDao.getTeamMembers(folio);
                return getActualFor(user, folio, positions, evaluationPeriod, getTeamRoles(user));
            }
        });
    }

    /**
     * Budget with no baseline id (null), evaluated over the caller's period instead of the folio's
     * whole period. It reads the same data that getBudget(user, folio) reads.
     */
    @Override
    public ServiceOutcome<BudgetEntry> getBudgetForTimeline(FolioUser user, Folio folio, Period evaluationPeriod) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                return getBudgetFor(user, folio, evaluationPeriod, null, getTeamRoles(user));
            }
        });
    }

    /**
     * Same as the overload above, but reads the expenditures stored for the given baseline id.
     */
    @Override
    public ServiceOutcome<BudgetEntry> getBudgetForTimeline(FolioUser user, Folio folio, Long baselineId, Period evaluationPeriod) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                return getBudgetFor(user, folio, evaluationPeriod, baselineId, getTeamRoles(user));
            }
        });
    }

    /**
     * Returns the budget of the folio over its whole period.
     */
    @Override
    public ServiceOutcome<BudgetEntry> getBudget(FolioUser user, Folio folio) {
        // Passes a null baseline id, so getBudgetFor asks the expense service for the BUDGET
        // collection without selecting a baseline.
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                return getBudgetFor(user, folio, folio.getPeriod(), null, getTeamRoles(user));
            }
        });
    }

    /**
     * Budget of a specific baseline over the folio's whole period. getLatestBaseline calls this
     * with the current baseline's id.
     */
    @Override
    public ServiceOutcome<BudgetEntry> getBudget(final FolioUser user, final Folio folio, final Long baselineId) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                return getBudgetFor(user, folio, folio.getPeriod(), baselineId, getTeamRoles(user));
            }
        });
    }

    /**
     * Shortcut that treats the copied expenses as costs.
     */
    @Override
    public ServiceOutcome<BudgetEntry> copyExpensesToActual(final FolioUser user, final Folio folio, final BudgetEntry expenses) {
        return copyExpensesToActual(user, folio, expenses, COSTS);
    }

    /**
     * Copies the opex, capex and finex categories of the entry, in that order, into actual
     * expenses. The first category that fails ends the call with its errors, and copies already
     * made for earlier categories are left in place. The response lists only the newly created
     * copies, built over the folio's evaluation period.
     */
    @Override
    public ServiceOutcome<BudgetEntry> copyExpensesToActual(final FolioUser user, final Folio folio, final BudgetEntry expenses, final CostOrRevenue costOrRevenue) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                // The collection type is derived from costOrRevenue, so copied revenues and copied
                // costs land in differently typed collections for the response.
                Expenditures expensesCreated = new Expenditures(plannedExpenditureCollectionTypeFor(costOrRevenue));

                // A null category yields an empty, valid list in the private overload, so a budget
                // entry lacking one of the three categories still copies the others.
                ServiceOutcome<List<Expense>> opexServiceOutcome = copyExpensesToActual(user, folio, expenses.getOpexCategory(), costOrRevenue);
                if (!opexServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(opexServiceOutcome.getErrorCollection(), null);
                }
                ServiceOutcome<List<Expense>> capexServiceOutcome = copyExpensesToActual(user, folio, expenses.getCapexCategory(), costOrRevenue);
                if (!capexServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(capexServiceOutcome.getErrorCollection(), null);
                }
                ServiceOutcome<List<Expense>> finexServiceOutcome = copyExpensesToActual(user, folio, expenses.getFinexCategory(), costOrRevenue);
                if (!finexServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(finexServiceOutcome.getErrorCollection(), null);
                }

                // Results are merged only after all three categories succeeded, so a partial
                // failure never reaches buildEntry.
                expensesCreated.addExpenditures(opexServiceOutcome.getReturnedValue());
                expensesCreated.addExpenditures(capexServiceOutcome.getReturnedValue());
                expensesCreated.addExpenditures(finexServiceOutcome.getReturnedValue());

                return ServiceOutcomeImpl.ok(budgetFactory.buildEntry(user, folio, expensesCreated, folio.getEvaluationPeriod(), getTeamRoles(user)));
            }

        });
    }

    /**
     * Creates one expense, either actual or budget depending on entry.actual. The category comes
     * from ExpenseCategory.valueOf on the category name, which throws IllegalArgumentException for
     * a name that is not an enum constant. The response holds only the new expense, evaluated over
     * the period that getEvaluationPeriod picks for the actual flag.
     */
    @Override
    public ServiceOutcome<BudgetEntry> addExpense(final FolioUser user, final Folio folio, final ExpenseEditEntry entry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                Expenditures expenseCollection = new Expenditures((entry.actual ? ACTUAL : BUDGET));

                ServiceOutcome<Expense> expenseServiceOutcome = expenseService.addExpense(user, folio, ExpenseCategory.valueOf(entry.category.name), entry.type, entry);
                if (!expenseServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(expenseServiceOutcome.getErrorCollection(), null);
                }

                Expense expense = expenseServiceOutcome.getReturnedValue();
                // The attachment is created after the expense exists, because it is linked to the
                // saved expense object. An entry without an attachment skips this step.
                if (entry.attachment != null) {
                    attachmentService.createAttachment(user, folio, expense, entry.attachment);
                }
                return ServiceOutcomeImpl.ok(
                        budgetFactory.buildEntry(user, folio,
                                expenseCollection.addExpenditures(Lists.newArrayList(expense)),
                                getEvaluationPeriod(folio, entry.actual), getTeamRoles(user))
                );
            }
        });
    }

    /**
     * Updates an expense through the expense service and returns an entry holding only the updated
     * expense. The collection type and evaluation period follow entry.actual as sent by the
     * caller, not any value stored on the expense.
     */
    @Override
    public ServiceOutcome<BudgetEntry> updateExpense(final FolioUser user, final Folio folio, final ExpenseEditEntry entry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                ServiceOutcome<Expense> expenseServiceOutcome = expenseService.updateExpense(user, folio, entry);
                if (!expenseServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(expenseServiceOutcome.getErrorCollection(), null);
                }
                Expense expense = expenseServiceOutcome.getReturnedValue();
                Expenditures expenseCollection = new Expenditures((entry.actual ? ACTUAL : BUDGET));

                return ServiceOutcomeImpl.ok(
                        budgetFactory.buildEntry(user, folio,
                                expenseCollection.addExpenditures(Lists.newArrayList(expense)),
                                getEvaluationPeriod(folio, entry.actual), getTeamRoles(user))
                );
            }
        });
    }

    /**
     * Creates entry.times positions from one template entry. For example, a name of "Dev" with
     * times 3 gives "Dev #01", "Dev #02" and "Dev #03", while times 1 keeps "Dev" unsuffixed. A
     * times value of zero or less skips the loop and returns an entry with no positions.
     */
    @Override
    public ServiceOutcome<BudgetEntry> addPositions(final FolioUser user, final Folio folio, final PositionEditEntry entry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                String name = entry.name;
                List<Position> positions = Lists.newArrayList();
                for (int i = 1; i <= entry.times; i++) {
                    // entry.name is overwritten on every pass and, after the loop, holds the last
                    // generated name rather than the caller's original one.
                    entry.name = name + (entry.times > 1 ? getIncrement(i) : "");
                    // Actual cost positions become team members through the team service. Budget
                    // positions and actual revenue positions are created through the expense
                    // service instead.
                    ServiceOutcome<Position> positionServiceOutcome = ((entry.actual && !entry.revenue) ?
                            teamService.addMember(user, folio, entry) :
                            expenseService.addPosition(user, folio, entry));
                    // A failure on, say, the third pass returns its errors at once; the two
                    // positions already created are not removed by this method.
                    if (!positionServiceOutcome.isValid()) {
                        return ServiceOutcomeImpl.from(positionServiceOutcome.getErrorCollection(), null);
                    }
                    positions.add(positionServiceOutcome.getReturnedValue());
                }

                Expenditures expenseCollection = new Expenditures((entry.actual ? ACTUAL : BUDGET));
                return ServiceOutcomeImpl.ok(budgetFactory.buildEntry(user, folio,
                        expenseCollection.addExpenditures(Lists.newArrayList(positions)),
                        getEvaluationPeriod(folio, entry.actual), getTeamRoles(user)));
            }
        });
    }

    /**
     * Updates a single position. Unlike addPositions, this always goes through
     * expenseService.updatePosition, even for actual non-revenue entries. The response holds only
     * that position.
     */
    @Override
    public ServiceOutcome<BudgetEntry> updatePosition(final FolioUser user, final Folio folio, final PositionEditEntry entry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                ServiceOutcome<Position> positionServiceOutcome = expenseService.updatePosition(user, folio, entry);
                if (!positionServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(positionServiceOutcome.getErrorCollection(), null);
                }
                Position position = positionServiceOutcome.getReturnedValue();
                Expenditures expenseCollection = new Expenditures((entry.actual ? ACTUAL : BUDGET));
                return ServiceOutcomeImpl.ok(budgetFactory.buildEntry(user, folio,
                        expenseCollection.addExpenditures(Lists.newArrayList(position)),
                        getEvaluationPeriod(folio, entry.actual), getTeamRoles(user)));
            }
        });
    }

    /**
     * Deletes the expense types and then the position roles of each category, in the order opex,
     * capex, finex. Null categories count as success. The first invalid outcome is returned as it
     * is, and later categories are then left untouched.
     */
    @Override
    public ServiceOutcome<Boolean> deleteExpenses(final FolioUser user, final Folio folio, final BudgetEntry entry) {
        ServiceOutcome<Boolean> outcome = deleteExpenses(user, folio, entry.getOpexCategory());
        if (!outcome.isValid()) return outcome;
        outcome = deleteExpenses(user, folio, entry.getCapexCategory());
        if (!outcome.isValid()) return outcome;
        outcome = deleteExpenses(user, folio, entry.getFinexCategory());
        if (!outcome.isValid()) return outcome;

        return ServiceOutcomeImpl.ok(true);
    }

    /**
     * Full expenditure matrix of the folio as built by the matrix factory.
     */
    @Override
    public ServiceOutcome<FolioMatrix> getExpenditureMatrix(final FolioUser user, final Folio folio) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioMatrix>>() {
            @Override
            public ServiceOutcome<FolioMatrix> execute() throws Exception {
                return ServiceOutcomeImpl.ok(matrixFactory.getExpenditureMatrix(user, folio));
            }
        });
    }

    /**
     * Matrix limited by an end date. getForecastSimulation reuses this overload.
     */
    @Override
    public ServiceOutcome<FolioMatrix> getExpenditureMatrix(final FolioUser user, final Folio folio, final LocalDate endDate) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioMatrix>>() {
            @Override
            public ServiceOutcome<FolioMatrix> execute() throws Exception {
                return ServiceOutcomeImpl.ok(matrixFactory.getExpenditureMatrix(user, folio, endDate));
            }
        });
    }

    @Override
    public ServiceOutcome<FolioMatrix> getExpenditureMatrix(final FolioUser user, final Folio folio, final LocalDate endDate, LocalDate evaluationDate, String label) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioMatrix>>() {
            @Override
            public ServiceOutcome<FolioMatrix> execute() throws Exception {
                // The period runs from the folio's start date to the given end date and keeps the
                // folio's non-working days. The evaluation date and label are passed through
                // unchanged.
                return ServiceOutcomeImpl.ok(matrixFactory.buildMatrix(user, folio, new Period(folio.getStartDate(), endDate, folio.getNonWorkingDays()), evaluationDate, label));
            }
        });
    }

    /**
     * This method creates enough positions for the given estimated number of hours
     * corresponding to the folio's working schedule, from the given starting date.
     *
     * @return a budget entry with the new created positions included
     */
    @Override
    public ServiceOutcome<BudgetEntry> createPositionsBasedOnJiraIssues(final FolioUser user, final Folio folio, final PositionEditEntry entry) {

        // Sizes the new positions so that together they cover the unplanned effort, each holding
        // at most one full working schedule of hours.
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                // The first wage and the first allocation of the entry act as templates. They are
                // mutated on every loop pass and reused for each position, so both lists must hold
                // at least one element, or get(0) throws IndexOutOfBoundsException.
                final String baseName = entry.name;
                final WageEntry wageEntry = entry.getWages().get(0);
                final AllocationEntry allocationEntry = entry.getAllocations().get(0);

                // With no wage start date, positions start on the later of the folio start and
                // today. For a folio that started in the past, that means today; for one that
                // starts in the future, its start date.
                LocalDate start = (StringUtils.isBlank(wageEntry.startDate) ?
                        DateUtils.latest(folio.getStartDate(), TimeUtils.today()) : datePickerHelper.parseToDate(wageEntry.startDate));
                // The schedule that begins on that start date drives both the per-position
                // capacity and the computation of end dates.
                WorkingSchedule workingSchedule = folio.getWorkingScheduleStartingOn(start);

                Expenditures expenseCollection = new Expenditures(BUDGET);
                List<Position> positions = positionDao.getPositions(folio, BUDGET);

                // The folio's total original estimate is fetched before the loop, because a
                // failure there must stop the call before any position is created.
                ServiceOutcome<BigDecimal> totalOriginalEstimate = folioService.getTotalOriginalEstimate(user, folio);
                if (!totalOriginalEstimate.isValid()) {
                    return ServiceOutcomeImpl.from(totalOriginalEstimate.getErrorCollection(), null);
                }

                // An explicit effortToPlan from the caller wins. Otherwise the unplanned effort is
                // the estimate minus the effort already planned by existing budget positions; for
                // example, an estimate of 500 hours with 100 hours planned leaves 400 hours.
                BigDecimal effortToPlanFor = entry.effortToPlan;
                if (effortToPlanFor == null) {
                    effortToPlanFor = totalOriginalEstimate.getReturnedValue().subtract(getPlannedEffort(folio, positions));
                }
                // Negative remaining effort, for instance when planning already exceeds the
                // estimate, is clamped to zero. The next check then turns it into a validation
                // error.
                effortToPlanFor = MathUtils.max(effortToPlanFor, ZERO);

                // compareTo is used instead of equals, so zero values with different scales, such
                // as 0 and 0.0000, are both treated as zero.
                if (effortToPlanFor.compareTo(ZERO) == 0) {
                    return ServiceOutcomeImpl.error(user.getI18n().getText("kt.position.no.unplanned"),
                            ErrorCollection.Reason.VALIDATION_FAILED);
                }

                List<Position> positionsToAdd = Lists.newArrayList();
                // effortToPlanFor is not changed inside the loop, so the bound stays constant.
                // With 400 hours to plan and a 160-hour schedule, the bound is ceil(2.5000) = 3
                // positions.
                for (int i = 0; i < getNumberOfNeededPositions(effortToPlanFor, workingSchedule); i++) {
                    // Continuing the example, 160.0000 hours per position.
                    final BigDecimal maxEffortByPosition = getMaxEffortByPosition(workingSchedule);

                    //effort wise, remaining estimate for hours to plan less than max is possible
                    BigDecimal remainingEffortToPlan = effortToPlanFor.subtract(
                            maxEffortByPosition.multiply(BigDecimal.valueOf(i)));
                    entry.reporter = UserEntry.create(user);
                    entry.name = setPositionName(user, baseName, i + 1);
                    // Each position takes the smaller of the capacity and what is still left,
                    // never below zero. Passes 0 and 1 get 160 hours each, since 400 and 240 left
                    // both exceed 160; pass 2 gets the remaining 80 hours.
                    BigDecimal positionEffortInHours = MathUtils.max(remainingEffortToPlan.compareTo(maxEffortByPosition) > 0 ?
                            maxEffortByPosition : remainingEffortToPlan, ZERO);

                    //calendar wise, end date of the position may not be reached, it should be cut.
                    LocalDate allocationEnd = workingSchedule.getEndDateForEffort(start, MathUtils.multiply(
                            positionEffortInHours, SECONDS_PER_HOUR, 4).longValue());

                    // Every position starts on the same start date. Only the end date differs, and
                    // it comes from converting the position's hours to seconds with
                    // SECONDS_PER_HOUR and asking the schedule when that effort is reached. A
                    // shorter position, like the 80-hour one, therefore ends earlier.
                    String allocationStartAsString = datePickerHelper.parseDateToString(start);
                    String allocationEndAsString = datePickerHelper.parseDateToString(allocationEnd);
                    allocationEntry.startDate = allocationStartAsString;
                    allocationEntry.endDate = allocationEndAsString;
                    //once we have the date range and the effort to be contained, we can compute the weight.
                    //We want to keep that effort invariant so we adjust the weight to match it
                    ServiceOutcome<MaxWorkLoadEntry> serviceOutcome = folioService.computeWorkloadWeight(
                            user, folio, null, null, null,
                            allocationStartAsString, allocationEndAsString,
                            positionEffortInHours.doubleValue());

                    // The weight from computeWorkloadWeight is what keeps the position's effort
                    // equal to its hours within the computed date range. If that computation
                    // fails, the call ends before this position is created.
                    if (!serviceOutcome.isValid()) {
                        return ServiceOutcomeImpl.from(serviceOutcome.getErrorCollection(), null);
                    }
                    MaxWorkLoadEntry maxWorkLoadEntry = serviceOutcome.getReturnedValue();
                    allocationEntry.weight = maxWorkLoadEntry.weight;
                    // The wage starts with the allocation, so cost accrues from the same day the
                    // work is allocated.
                    wageEntry.startDate = allocationStartAsString;

                    // Positions created on earlier passes stay in place if a later pass fails and
                    // returns its errors.
                    ServiceOutcome<Position> positionServiceOutcome = expenseService.addPosition(user, folio, entry);
                    if (!positionServiceOutcome.isValid()) {
                        return ServiceOutcomeImpl.from(positionServiceOutcome.getErrorCollection(), null);
                    }
                    positionsToAdd.add(positionServiceOutcome.getReturnedValue());
                }

                // The response contains only the newly created positions, evaluated over the
                // budget period (actual flag false). Existing budget positions are not included.
                return ServiceOutcomeImpl.ok(
                        budgetFactory.buildEntry(user, folio,
                                expenseCollection.addExpenditures(Lists.newArrayList(positionsToAdd)),
                                getEvaluationPeriod(folio, false), getTeamRoles(user)));
            }
        });
    }

    /**
     * Builds the scope view. It lists one row per issue type from the folio's saved filter, with
     * the value field chosen by the earned-value resolver, and sets the working-hour capacity
     * against the hours planned by budget positions and their count.
     */
    @Override
    public ServiceOutcome<ScopeEntry> getScopeDetails(final FolioUser user, final Folio folio) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<ScopeEntry>>() {
            @Override
            public ServiceOutcome<ScopeEntry> execute() throws Exception {
                EarnedValueResolver resolver = earnedValueResolverProvider.getEarnedValueResolver(user, folio);
                List<Position> positions = positionDao.getPositions(folio, BUDGET);

                ScopeEntry entry = new ScopeEntry(user.getI18n(), resolver);
                // Each issue type row carries a navigator query string so the UI can link to the
                // issues of that type.
                for (IssueTypeStats stat : jiraService.getIssueValuesByIssueType(user, folio.getSavedFilterId(), resolver.getFieldId())) {
                    IssueType type = stat.getIssueType();
                    String navigatorUrl = jiraService.buildQueryStringForIssueType(user, folio, type, false);

                    entry.addIssueTypeEntry(type.getName(), type.getIconUrl(), navigatorUrl, stat);
                }
                entry.folio = folioFactory.buildFolioEntry(user, folio);
                entry.navigatorUrl = jiraService.buildQueryStringFor(user, folio, false);
                entry.setCapacity(folio.getWorkingSchedule().countWorkingHours());

                // estimates plan detail
                entry.setPlannedHours(getPlannedEffort(folio, positions));
                // The count includes positions without a wage, although getPlannedEffort skips
                // their hours.
                entry.positionCount = positions.size();
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }


    /**
     * Shows the current BUDGET baseline when one exists, and otherwise the budget without a
     * baseline id. Both branches call the public getBudget, which applies its own permission
     * wrapper inside this one.
     */
    @Override
    public ServiceOutcome<BudgetEntry> getLatestBaseline(final FolioUser user, final Folio folio) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                Maybe<Baseline> currentBaseline = baselineDao.getCurrentBaseline(folio.getId(), BUDGET);
                if (currentBaseline.isDefined()) {
                    return getBudget(user, folio, currentBaseline.get().getId());
                } else {
                    return getBudget(user, folio);
                }
            }

        });
    }

    /**
     * This method will provide the data for the actual expenditures export to CSV
     */
    @Override
    public ServiceOutcome<List<ExportRow>> getActualExpenseData(final FolioUser user, final Folio folio) {
        // Builds export rows for actual expenses only. list(Expense.class) keeps Expense items of
        // the collection, so positions in it do not produce rows here.
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<List<ExportRow>>>() {
            @Override
            public ServiceOutcome<List<ExportRow>> execute() throws Exception {
                Expenditures expenseCollection = new Expenditures(ACTUAL);
                ServiceOutcome<Expenditures> actualExpenses = expenseService.getExpenditureCollection(user, folio, ACTUAL, null);

                if (!actualExpenses.isValid()) {
                    return ServiceOutcomeImpl.from(actualExpenses.getErrorCollection());
                }
                else {
                    for (Expense expense : actualExpenses.get().list(Expense.class)) {
                        // Custom field values are loaded per expense before export, one DAO call
                        // for each expense, so the rows can include them.
                        expense.setCustomFieldValues(customFieldDao.getCustomFieldValues(expense));
                        expenseCollection.addExpenditures(expense);
                    }
                    List<ExportRow> exportRows = expenditureFactory.buildExportExpenditureRow(user, folio, expenseCollection);
                    return ServiceOutcomeImpl.ok(exportRows);
                }
            }
        });
    }

    /**
     * This method will provide the data for the budget expenditures export
     */
    @Override
    public ServiceOutcome<List<ExportRow>> getBudgetExportData(final FolioUser user, final Folio folio, final Long baselineId) {
        // Rows for the given baseline, with position rows first and expense rows after them. A
        // group with no items adds no rows, so an empty budget gives an empty list.
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<List<ExportRow>>>() {
            @Override
            public ServiceOutcome<List<ExportRow>> execute() throws Exception {
                List<ExportRow> rows = Lists.newArrayList();

                Expenditures positions = new Expenditures(BUDGET);
                Expenditures expenses = new Expenditures(BUDGET);

                for (Position position : positionDao.getPositions(folio, BUDGET, baselineId)) {
                    // Like the expenses below, each position gets its custom field values loaded
                    // before it is handed to the row factory.
                    position.setCustomFieldValues(customFieldDao.getCustomFieldValues(position));
                    positions.addExpenditures(position);
                }

                for (Expense expense : expenseDao.getExpenses(folio, BUDGET, baselineId)) {
                    expense.setCustomFieldValues(customFieldDao.getCustomFieldValues(expense));
                    expenses.addExpenditures(expense);
                }

                if (!positions.getExpenditures().isEmpty()) {
                    rows.addAll(expenditureFactory.buildExportPositionRow(user, folio, positions, getTeamRoles(user)));
                }

                if (!expenses.getExpenditures().isEmpty()) {
                    rows.addAll(expenditureFactory.buildExportExpenditureRow(user, folio, expenses));
                }

                return ServiceOutcomeImpl.ok(rows);
            }
        });
    }

    /**
     * Turns the planned payments of expenses and positions of the given collection type into a
     * series of values over the folio's period.
     */
    @Override
    public ServiceOutcome<ValueOverTimeEntry> getValueOverTime(final FolioUser user, final Folio folio, final ExpenditureCollectionType expenditureCollectionType, final Long baselineId) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<ValueOverTimeEntry>>() {
            @Override
            public ServiceOutcome<ValueOverTimeEntry> execute() throws Exception {
                List<Payment> plannedPayments = Lists.newArrayList();
                // Payments are taken over the whole folio period from both expenses and positions.
                // DRAFT_ID is replaced by null for both DAO queries.
                plannedPayments.addAll(Expense.getPayments(folio, folio.getPeriod(), expenseDao.getExpenses(folio, expenditureCollectionType, (baselineId == DRAFT_ID ? null : baselineId))));
                plannedPayments.addAll(Position.getPayments(folio, folio.getPeriod(), positionDao.getPositions(folio, expenditureCollectionType, (baselineId == DRAFT_ID ? null : baselineId))));

                // Sorting by incurred date puts the payments of both sources in one chronological
                // order before CostOverTime accumulates them against the schedule.
                Collections.sort(plannedPayments, byIncurredDate());

                CostOverTime costsOverTime = CostOverTime.getCostsOverTime(folio.getPeriod(), folio.getWorkingSchedule(), Lists.newArrayList(plannedPayments));
                List<CostEntry> valueOverTime = costEntriesFrom(costsOverTime);

                ValueOverTimeEntry valueOverTimeEntry = new ValueOverTimeEntry(valueOverTime);
                return ServiceOutcomeImpl.ok(valueOverTimeEntry);
            }
        });
    }

    /**
     * Simulation over a matrix that ends at the given date. An invalid matrix outcome is returned
     * with its errors instead of building a simulator entry.
     */
    @Override
    public ServiceOutcome<SimulatorEntry> getForecastSimulation(FolioUser user, Folio folio, LocalDate endDate) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<SimulatorEntry>>() {
            @Override
            public ServiceOutcome<SimulatorEntry> execute() throws Exception {
                ServiceOutcome<FolioMatrix> expenditureMatrix = getExpenditureMatrix(user, folio, endDate);
                if (!expenditureMatrix.isValid()) {
                    return ServiceOutcomeImpl.from(expenditureMatrix.getErrorCollection(), null);
                } else {
                    SimulatorEntry simulatorEntry = forecastFactory.buildSimulatorEntry(user, folio, expenditureMatrix.getReturnedValue());
                    return ServiceOutcomeImpl.ok(simulatorEntry);
                }
            }
        });
    }

    /**
     * This method copies the expenses included in the budget entry to actual and it also copies the expense attachments.
     */
    private ServiceOutcome<List<Expense>> copyExpensesToActual(final FolioUser user, final Folio folio, final ExpenseCategoryEntry category, final CostOrRevenue costOrRevenue) {
        // Copies one category. Each incoming expense entry is mutated into an actual cost or
        // revenue and saved as a new expense, and the attachments of the expense it came from are
        // then copied onto the new one. Copies made before a failure remain.
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<List<Expense>>>() {
            @Override
            public ServiceOutcome<List<Expense>> execute() throws Exception {
                List<Expense> createdExpenses = Lists.newArrayList();

                // A missing category is not an error: the caller gets an empty, valid list.
                if (category == null) {
                    return ServiceOutcomeImpl.ok(createdExpenses);
                }

                List<ExpenseTypeEntry> expenseTypes = category.getExpenseTypes();
                for (ExpenseTypeEntry expenseType : expenseTypes) {
                    List<ExpenseEntry> expenses = expenseType.getExpenses();

                    for (ExpenseEntry expenseEntry : expenses) {
                        //the copy is an actual cost or revenue
                        expenseEntry.actual = true;
                        // Revenue is set only for REVENUES, so copying with COSTS clears any
                        // revenue flag that came with the entry.
                        expenseEntry.revenue = (costOrRevenue == REVENUES);

                        // Custom field entries are refilled from the stored field definitions
                        // looked up by id, so the copy carries the definition as stored rather
                        // than only what the client sent.
                        if (expenseEntry.customFieldValues != null) {
                            for (CustomFieldEntry customFieldEntry : expenseEntry.customFieldValues) {
                                CustomField customField = customFieldDao.getCustomField(customFieldEntry.id);
                                customFieldEntry.fillWith(customField);

                            }
                        }

                        // The expense is added as user.sudo(), while the attachment copy below
                        // runs as the calling user.
                        ServiceOutcome<Expense> expenseServiceOutcome = expenseService.addExpense(user.sudo(), folio, ExpenseCategory.valueOf(category.name), expenseType.name, expenseEntry);
                        if (!expenseServiceOutcome.isValid()) {
                            return ServiceOutcomeImpl.from(expenseServiceOutcome.getErrorCollection(), null);
                        }
                        Expense expenseCopy = expenseServiceOutcome.getReturnedValue();
                        createdExpenses.add(expenseCopy);

                        // The source expense is reloaded by the entry's id so its attachments can
                        // be copied to the new expense within the same folio.
                        ServiceOutcome<Boolean> copyAttachmentsOutcome = attachmentService.copyAttachments(user, folio, expenseDao.load(expenseEntry.id), folio, expenseCopy);
                        if (!copyAttachmentsOutcome.isValid()) {
                            return ServiceOutcomeImpl.from(copyAttachmentsOutcome.getErrorCollection(), null);
                        }
                    }
                }
                return ServiceOutcomeImpl.ok(createdExpenses);
            }
        });
    }

    /**
     * Loads the BUDGET collection for the baseline id, where null means none was chosen, and
     * builds the entry over the given period with the user's team roles.
     */
    private ServiceOutcome<BudgetEntry> getBudgetFor(FolioUser user, Folio folio, Period evaluationPeriod, Long baselineId, TempoTeamRoles roles) {
        ServiceOutcome<Expenditures> expenseServiceOutcome = expenseService.getExpenditureCollection(user, folio, BUDGET, baselineId);
        if (!expenseServiceOutcome.isValid()) {
            return ServiceOutcomeImpl.from(expenseServiceOutcome.getErrorCollection(), null);
        }
        return ServiceOutcomeImpl.ok(budgetFactory.buildEntry(
                user,
                folio,
                expenseServiceOutcome.getReturnedValue(),
                evaluationPeriod,
                roles));
    }

    /**
     * Combines stored actual expenses with positions. Only positions that are assigned and have
     * been active by the end of the evaluation period are added, so a position that starts after
     * that end date is left out.
     */
    private ServiceOutcome<BudgetEntry> getActualFor(FolioUser user, Folio folio, List<Position> positions, Period evaluationPeriod, TempoTeamRoles roles) {
        ServiceOutcome<Expenditures> expenseServiceOutcome = expenseService.getExpenditureCollection(user, folio, ACTUAL, null);

        if (!expenseServiceOutcome.isValid()) {
            return ServiceOutcomeImpl.from(expenseServiceOutcome.getErrorCollection(), null);
        }

        Expenditures expenseCollection = expenseServiceOutcome.getReturnedValue();
        // addExpenditures mutates the collection held by the outcome, so the object passed to
        // buildEntry below already contains these positions.
        expenseCollection.addExpenditures(
                collectionOf(positions)
                        .assigned()
                        .hasBeenActiveAsOf(evaluationPeriod.end(), folio)
                        .list());

        return ServiceOutcomeImpl.ok(budgetFactory.buildEntry(
                user,
                folio,
                expenseServiceOutcome.getReturnedValue(),
                evaluationPeriod,
                roles));
    }

    /**
     * Sums, for every position with a first wage, the regular effort of its cost over the folio's
     * whole period. For example, positions with 120 and 80 regular hours plus one without a wage
     * give 200. An empty list gives zero.
     */
    private BigDecimal getPlannedEffort(Folio folio, List<Position> positions) {
        BigDecimal plannedEffort = ZERO;
        for (Position position : positions) {
            if (position.getFirstWage() != null) {
                plannedEffort = plannedEffort.add(position.actualCostTo(folio, folio.getPeriod()).getRegularEffort());
            }
        }
        return plannedEffort;
    }

    // The maximum effort a single position can cover in the working schedule
    private BigDecimal getMaxEffortByPosition(WorkingSchedule workingSchedule) {
        // The scale of 4 matches the scale used by getNumberOfNeededPositions, so the
        // remaining-effort arithmetic in the loop compares values of the same precision.
        return workingSchedule.countWorkingHours().setScale(4, HALF_UP);
    }

    /**
     * Divides to 4 decimals and rounds up, so any fraction needs one more position: 400 / 160 =
     * 2.5000 gives 3, and 320 / 160 = 2.0000 gives 2.
     */
    private int getNumberOfNeededPositions(BigDecimal unPlannedHours, WorkingSchedule workingSchedule) {
        return MathUtils.divide(unPlannedHours, workingSchedule.countWorkingHours(), 4).setScale(0, CEILING).intValue();
    }

    /**
     * A blank base name falls back to the translated generic position label. For i = 2 with base
     * name "Dev" this returns "Dev #2", unpadded, unlike the two-digit suffixes from getIncrement.
     */
    private String setPositionName(FolioUser user, String baseName, int i) {
        return StringUtils.isBlank(baseName) ? (user.getI18n().getText("kt.folio.position") + " #" + i) : (baseName + " #" + i);
    }

    /**
     * Expense types are deleted before position roles. If the first step fails, positions are left
     * untouched and its outcome is returned.
     */
    private ServiceOutcome<Boolean> deleteExpenses(FolioUser user, Folio folio, ExpenseCategoryEntry category) {
        if (category == null) {
            return ServiceOutcomeImpl.ok(true);
        }

        ServiceOutcome<Boolean> deleteExpensesOutcome = expenseService.deleteExpenses(user, folio, category.getExpenseTypes());
        if (!deleteExpensesOutcome.isValid()) {
            return deleteExpensesOutcome;
        }

        return expenseService.deletePositions(user, folio, category.getPositionRoles());
    }

    /**
     * Pads to two digits below 10: 3 gives " #03" and 12 gives " #12". From 100 upward the suffix
     * simply grows to three or more digits.
     */
    private String getIncrement(int i) {
        return (i < 10 ? " #0" : " #") + i;
    }
}
