/*
 * Builds cost and revenue expenditure matrices for single folios and assembles them into portfolio
 * status trees. Public overloads fill in default dates and selections, then pass everything to
 * getFolioMatrix. That method either reuses the per-folio cache or calls the private buildMatrix,
 * which wires expense and position lists into an ExpenditureMatrix or EVMMatrix. Portfolio
 * overloads walk a portfolio's children, build a matrix for each selected folio and recurse into
 * nested portfolios, with evaluation dates clamped to each folio's last active date.
 * cachedFolioMatrices is the only state kept between calls.
 */
package com.pridedor.folio.service.expense;

import static com.pridedor.folio.model.CostOrRevenue.COSTS;
import static com.pridedor.folio.model.CostOrRevenue.REVENUES;
import static com.pridedor.folio.model.expense.ExpenditureCollectionType.ACTUAL;
import static com.pridedor.folio.model.expense.ExpenditureCollectionType.BUDGET;
import static com.pridedor.folio.model.expense.ExpenditureCollectionType.PLANNED;
import static com.pridedor.folio.model.expense.ExpenditureCollectionType.REVENUE;

import com.atlassian.jira.project.version.Version;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.IFolioStatus;
import com.pridedor.folio.model.customfield.CustomFieldDao;
import com.pridedor.folio.model.expense.BaselineDao;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.ExpenditureSelection;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.ExpenseDao;
import com.pridedor.folio.model.expense.IssueExpensesRepository;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.expense.PositionDao;
import com.pridedor.folio.model.expense.matrix.EVMMatrix;
import com.pridedor.folio.model.expense.matrix.ExpenditureMatrix;
import com.pridedor.folio.model.expense.matrix.FolioMatrix;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.portfolio.PortfolioStatus;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.service.folio.ScopeProgressStatsProvider;
import com.pridedor.folio.service.jira.collectors.earnedvalue.ScopeProgressStats;
import com.pridedor.folio.service.team.TempoTeamRoleService;
import com.pridedor.folio.util.VersionComparator;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioMatrixFactoryImpl implements FolioMatrixFactory {
    /**
     * Matrices keyed by folio id; in this class only getFolioMatrix reads or writes it.
     */
    @Autowired
    private CachedFolioMatrices cachedFolioMatrices;
    @Autowired
    private JIRAService jiraService;
    @Autowired
    private CustomFieldDao customFieldDao;
    @Autowired
    private PositionDao positionDao;
    @Autowired
    private ExpenseDao expenseDao;
    @Autowired
    private IssueExpensesRepository issueExpensesRepository;
    @Autowired
    private BaselineDao baselineDao;
    @Autowired
    private ScopeProgressStatsProvider scopeProgressStatsProvider;

    /**
     * Protected, and used here only through getTeamRoles, which a subclass may override.
     */
    @Autowired
    protected TempoTeamRoleService tempoTeamRoleService;

    /**
     * Covers the whole folio up to its end date and is evaluated as of today, or as of its last
     * active day if that is earlier; this is the same date the cache-refresh check in
     * getFolioMatrix compares against.
     */
    @Override
    public FolioMatrix getExpenditureMatrix(FolioUser user, Folio folio) {
        return getExpenditureMatrix(user, folio, folio.getEndDate(), DateUtils.earliest(TimeUtils.today(), folio.getLastActiveDate()), null);
    }

    /**
     * The evaluation date is never later than the given end date, so a matrix cut off in the past
     * is evaluated as of that cut-off.
     */
    @Override
    public FolioMatrix getExpenditureMatrix(FolioUser user, Folio folio, LocalDate endDate) {
        return getExpenditureMatrix(user, folio, endDate, DateUtils.earliest(endDate, folio.getLastActiveDate()), null);
    }

    /**
     * evaluationDate must not be null, because buildMatrix calls isBefore on it before anything
     * defaults it.
     */
    @Override
    public FolioMatrix getExpenditureMatrix(FolioUser user, Folio folio, LocalDate endDate, LocalDate evaluationDate, String label) {
        return buildMatrix(user, folio, new Period(folio.getStartDate(), endDate, folio.getNonWorkingDays()), evaluationDate, label);
    }

    @Override
    public FolioMatrix buildMatrix(FolioUser user, Folio folio, Period period, LocalDate evaluationDate, String label) {
        // selectAll gets true when the evaluation date is before today, which is the same flag
        // getPortfolioStatus raises for noCache, and noCache() is applied as well; the folio's
        // current BUDGET and PLANNED baselines are attached to the selection.
        ExpenditureSelection selection = ExpenditureSelection.selectAll(evaluationDate.isBefore(TimeUtils.today()))
                .withLabel(label)
                .withBaseline(BUDGET, baselineDao.getCurrentBaseline(folio.getId(), BUDGET))
                .withBaseline(PLANNED, baselineDao.getCurrentBaseline(folio.getId(), PLANNED))
                .noCache();

        // Clamping happens after the selection is built, so the past-date flag is judged on the
        // caller's date. Example: for a folio inactive since last month, a request for today is
        // evaluated as of the last active day, while the flag stays false.
        evaluationDate = DateUtils.earliest(folio.getLastActiveDate(), evaluationDate);
        return getFolioMatrix(user, folio, period, evaluationDate, selection);
    }

    @Override
    public FolioMatrix buildMatrixForSelection(FolioUser user, Folio folio, Period period, LocalDate evaluationDate, ExpenditureSelection selection) {
        // Unlike buildMatrix, this uses the caller's selection as given and only clamps the
        // evaluation date to the last active date.
        evaluationDate = DateUtils.earliest(folio.getLastActiveDate(), evaluationDate);
        return getFolioMatrix(user, folio, period, evaluationDate, selection);
    }

    @Override
    public PortfolioStatus getPortfolioStatus(FolioUser user, Portfolio portfolio, LocalDate date) {
        return getPortfolioStatus(user, portfolio, date, false);
    }

    @Override
    public PortfolioStatus getPortfolioStatus(FolioUser user, Portfolio portfolio, LocalDate date, boolean noCache) {
        // Holds the keys of every folio the portfolio expands to, so the keyed overload below
        // includes all of them.
        List<String> folioKeys = Lists.newArrayList();
        for (Folio folio : portfolio.expand(false)) {
            folioKeys.add(folio.getKey());
        }
        return getPortfolioStatus(user, portfolio, folioKeys, date, noCache);
    }

    @Override
    public PortfolioStatus getPortfolioStatus(FolioUser user, Portfolio portfolio, List<String> folioKeys, LocalDate date) {
        return getPortfolioStatus(user, portfolio, folioKeys, date, false);
    }

    /**
     * Handles each direct child by its type; nested portfolios recurse with the same key list, so
     * they always appear in the result, even when none of their folios is listed.
     */
    @Override
    public PortfolioStatus getPortfolioStatus(FolioUser user, Portfolio portfolio, List<String> folioKeys, LocalDate evaluationDate, boolean noCache) {
        Map<IFolio, IFolioStatus> folioMatrices = Maps.newHashMap();

        for (IFolio folio : portfolio.getFolios()) {
            if (folio instanceof Folio) {
                // Folios whose key is not in folioKeys are left out of the map entirely.
                if (folioKeys.indexOf(folio.getKey()) < 0) {
                    continue;
                }
                // Either noCache or a past evaluation date sets the selectAll flag, and each folio
                // gets its own current baselines.
                ExpenditureSelection selection = ExpenditureSelection.selectAll(noCache || evaluationDate.isBefore(TimeUtils.today()))
                        .withBaseline(BUDGET, baselineDao.getCurrentBaseline(folio.getId(), BUDGET))
                        .withBaseline(PLANNED, baselineDao.getCurrentBaseline(folio.getId(), PLANNED));
                folioMatrices.put(folio, buildMatrixForSelection(user, (Folio) folio, folio.getPeriod(), evaluationDate, selection));
            } else {
                folioMatrices.put(folio, getPortfolioStatus(user, (Portfolio) folio, folioKeys, evaluationDate, noCache));
            }
        }
        return new PortfolioStatus(portfolio, folioMatrices);
    }

    @Override
    public PortfolioStatus getPortfolioStatus(FolioUser user, Portfolio portfolio, Period selectionPeriod, List<Long> folioIds,
                                              List<ExpenditureCollectionType> types, List<String> categories, List<Integer> teamRoleIds,
                                              List<String> expenseTypes) {
        // Evaluates as of today over selectionPeriod, using an expenditures() selection narrowed
        // by each given list and carrying no label.
        return getPortfolioStatus(user, portfolio, selectionPeriod, TimeUtils.today(),
                ExpenditureSelection.expenditures()
                        .withCollectionTypeIn(types).withCategoryIn(categories).withPositionTypeIn(teamRoleIds)
                        .withExpenseTypeIn(expenseTypes).withFoliosIn(folioIds)
                        .withLabel(null));
    }

    @Override
    public PortfolioStatus getPortfolioStatusWithoutDuplicates(FolioUser user, Portfolio portfolio, Period selectionPeriod, LocalDate date, ExpenditureSelection baseExpenditureSelection) {
        // expand(false) yields Folio instances only, since the overload above iterates it as
        // Folio. The private loop therefore never recurses, and the result is a single flat level
        // of folios.
        return getPortfolioStatus(user, portfolio, Lists.newArrayList(portfolio.expand(false)), selectionPeriod, date, baseExpenditureSelection);
    }

    @Override
    public PortfolioStatus getPortfolioStatus(FolioUser user, Portfolio portfolio, Period selectionPeriod, LocalDate evaluationDate, ExpenditureSelection baseExpenditureSelection) {
        // Passes only the direct children; the private overload recurses into nested portfolios,
        // which produces a PortfolioStatus tree.
        return getPortfolioStatus(user, portfolio, portfolio.getFolios(), selectionPeriod, evaluationDate, baseExpenditureSelection);
    }

    /**
     * Skips folios that the base selection does not include. Every other folio gets a matrix over
     * its overlap with selectionPeriod, and nested portfolios recurse with the unchanged base
     * selection and period.
     */
    private PortfolioStatus getPortfolioStatus(FolioUser user, Portfolio portfolio, Collection<IFolio> folios, Period selectionPeriod, LocalDate evaluationDate, ExpenditureSelection baseExpenditureSelection) {
        Map<IFolio, IFolioStatus> matrices = Maps.newHashMap();

        for (IFolio folio : folios) {
            if (folio instanceof Folio) {
                if (!baseExpenditureSelection.includesFolio(folio)) {
                    continue;
                }
                // Takes a copy per folio because the baselines filled in below belong to this
                // folio. A baseline already set on the base selection is kept; otherwise the
                // folio's current one is looked up.
                ExpenditureSelection expenditureSelection = baseExpenditureSelection.copy();
                if (!expenditureSelection.hasBaseline(BUDGET)) {
                    expenditureSelection = expenditureSelection.withBaseline(BUDGET, baselineDao.getCurrentBaseline(folio.getId(), BUDGET));
                }
                if (!expenditureSelection.hasBaseline(PLANNED)) {
                    expenditureSelection = expenditureSelection.withBaseline(PLANNED, baselineDao.getCurrentBaseline(folio.getId(), PLANNED));
                }
                // The period is the overlap of selectionPeriod with the folio's life, ending at
                // the last active date when the selection isActual() and at the end date
                // otherwise. Example: a selection covering a whole year, for a folio running from
                // March to September, gives a March-to-September period.
                LocalDate start = DateUtils.latest(selectionPeriod.start(), folio.getStartDate());
                LocalDate end = DateUtils.earliest(selectionPeriod.end(), expenditureSelection.isActual() ? folio.getLastActiveDate() : folio.getEndDate());
                Period period = new Period(start, end);
                // The evaluation date is capped at the period end, so a folio that ended earlier
                // is evaluated as of that end.
                matrices.put(folio, getFolioMatrix(user, (Folio) folio, period,
                        DateUtils.earliest(end, evaluationDate),
                        expenditureSelection));
            } else {
                matrices.put(folio, getPortfolioStatus(user, (Portfolio) folio, selectionPeriod, evaluationDate, baseExpenditureSelection));
            }
        }
        return new PortfolioStatus(portfolio, matrices);
    }

    private FolioMatrix getFolioMatrix(FolioUser user, Folio folio, Period period, LocalDate evaluationDate, ExpenditureSelection selection) {
        FolioMatrix folioMatrix = null;

        // The cache is read only for unfiltered selections that allow it, but written below for
        // unfiltered ones, so a noCache build still refreshes the entry.
        if (selection.isUnfiltered() && !selection.skipsCache()) {
            folioMatrix = cachedFolioMatrices.get(folio.getId());
        }

        // A null date becomes today here, before the cache-refresh check below compares it.
        evaluationDate = evaluationDate != null ? evaluationDate : TimeUtils.today();
        if (folioMatrix == null) {
            // The matrix is always built over the folio's full period and then narrowed to the
            // requested one with forPeriod.
            folioMatrix = buildMatrix(user, folio, folio.getPeriod(), evaluationDate, selection).forPeriod(period);
        }

        // These are set on every returned matrix, cached or new, because this step follows the
        // cache lookup.
        folioMatrix.setProjectsVersions(getProjectsVersions(user, folio));
        folioMatrix.setUseISO8061(jiraService.useISO8061());

        // Only a matrix of the whole folio as of its usual evaluation date refreshes the entry: one
        // built for another period or date (simulator, reports) must not replace it.
        if (selection.isUnfiltered() && period.equals(folio.getPeriod())
                && evaluationDate.equals(DateUtils.earliest(TimeUtils.today(), folio.getLastActiveDate()))) {
            cachedFolioMatrices.put(folio.getId(), folioMatrix);
        }

        return folioMatrix;
    }

    /**
     * Costs pair BUDGET against ACTUAL. Revenue pairs PLANNED against REVENUE, is built only when
     * the folio has revenue, and is null otherwise. Team roles are fetched once and shared by
     * every position list, and the position lists are only configured here; they load when get()
     * is called.
     */
    private FolioMatrix buildMatrix(final FolioUser user, final Folio folio, final Period period, final LocalDate evaluationDate, final ExpenditureSelection selection) {

        TempoTeamRoles tempoTeamRoles = getTeamRoles(user);

        LazyList<Expense> budgetedExpenses = new ExpenseListImpl(user, folio, BUDGET, selection, expenseDao, customFieldDao, issueExpensesRepository);
        LazyList<Position> budgetedPositions = new PositionListImpl(folio, BUDGET, selection, positionDao, customFieldDao, tempoTeamRoles);

        LazyList<Expense> actualExpenses = new ExpenseListImpl(user, folio, ACTUAL, selection, expenseDao, customFieldDao, issueExpensesRepository);
        LazyList<Position> actualPositions = new PositionListImpl(folio, ACTUAL, selection, positionDao, customFieldDao, tempoTeamRoles);

        // Scope progress is derived from the actual positions and feeds both the cost matrix and
        // the revenue matrix.
        ScopeProgressStats scopeProgressStats = buildScopeProgressStats(user, folio, selection, actualPositions);

        ExpenditureMatrix costMatrix = buildExpenditureMatrix(COSTS, folio, period, evaluationDate, scopeProgressStats,
                budgetedExpenses, budgetedPositions, actualExpenses, actualPositions);

        ExpenditureMatrix revenueMatrix = null;

        if (folio.isWithRevenue()) {
            LazyList<Expense> plannedExpenses = new ExpenseListImpl(user, folio, PLANNED, selection, expenseDao, customFieldDao, issueExpensesRepository);
            LazyList<Position> plannedPositions = new PositionListImpl(folio, PLANNED, selection, positionDao, customFieldDao, tempoTeamRoles);

            LazyList<Expense> revenueExpenses = new ExpenseListImpl(user, folio, REVENUE, selection, expenseDao, customFieldDao, issueExpensesRepository);
            LazyList<Position> revenuePositions = new PositionListImpl(folio, REVENUE, selection, positionDao, customFieldDao, tempoTeamRoles);

            revenueMatrix = buildExpenditureMatrix(REVENUES, folio, period, evaluationDate, scopeProgressStats,
                    plannedExpenses, plannedPositions, revenueExpenses, revenuePositions);
        }

        return new FolioMatrix(user, folio, period, evaluationDate, costMatrix, revenueMatrix);
    }

    /**
     * Earned-value folios get EVM stats and others get plain stats. Both calls pass the actual
     * positions and the selection's label, and the returned value is cast to ScopeProgressStats.
     */
    private ScopeProgressStats buildScopeProgressStats(FolioUser user, Folio folio, ExpenditureSelection selection, LazyList<Position> actualPositions) {
        if (folio.isWithEarned()) {
            return (ScopeProgressStats) scopeProgressStatsProvider.getEVMScopeProgressStats(user, folio, actualPositions, selection.getLabel()).getReturnedValue();
        }
        return (ScopeProgressStats) scopeProgressStatsProvider.getScopeProgressStats(user, folio, actualPositions, selection.getLabel()).getReturnedValue();
    }

    /**
     * Both matrix types take the two expense lists before the two position lists, which differs
     * from the parameter order of this method.
     */
    private ExpenditureMatrix buildExpenditureMatrix(CostOrRevenue type, Folio folio, Period period, LocalDate evaluationDate,
                                                     ScopeProgressStats scopeProgressStats,
                                                     LazyList<Expense> budgetedExpenses, LazyList<Position> budgetedPositions,
                                                     LazyList<Expense> actualExpenses, LazyList<Position> actualPositions) {


        if (folio.isWithEarned()) {
            return new EVMMatrix(type, folio, period, evaluationDate, scopeProgressStats,
                    budgetedExpenses, actualExpenses, budgetedPositions, actualPositions);
        }

        return new ExpenditureMatrix(type, folio, period, evaluationDate, scopeProgressStats,
                budgetedExpenses, actualExpenses, budgetedPositions, actualPositions);
    }

    /**
     * Keeps unarchived versions whose release date is strictly after the folio start. The TreeSet
     * orders them with VersionComparator and keeps only one of any versions it compares as equal.
     */
    private Set<Version> getProjectsVersions(FolioUser user, Folio folio) {
        Set<Version> versions = new TreeSet<Version>(new VersionComparator());
        for (Version version : jiraService.getProjectVersions(user, folio)) {
            if (version.getReleaseDate() != null && !version.isArchived() &&
                    new LocalDate(version.getReleaseDate()).isAfter(folio.getStartDate())) {
                versions.add(version);
            }
        }
        return versions;
    }

    /**
     * Called once per matrix build.
     */
    protected TempoTeamRoles getTeamRoles(FolioUser user) {
        return tempoTeamRoleService.getTempoTeamRoles(user);
    }
}
