/*
 * Builds the steering committee report for a folio. It first fetches one FolioMatrix from the
 * budget service, covering the folio's end date and an evaluation date capped at the folio's last
 * active date. It then fills the summary, health, cost financial, budget-versus-actual chart and
 * baseline sections, and adds the revenue financial and chart sections only when the folio tracks
 * revenue. The public builders can also be called on their own with a matrix. Each one reads its
 * figures from that matrix and formats them through a per-user CommonI18nHelper. The summary,
 * health, financial and chart sections also attach comments of their own type, dated from the
 * reference date to the end of the matrix's evaluation period. The deprecated timeline builder
 * reads an IFolioStatus instead of a matrix.
 */
package com.pridedor.folio.service.report.steering;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.IFolioStatus;
import com.pridedor.folio.model.application.Mode;
import com.pridedor.folio.model.comment.CommentType;
import com.pridedor.folio.model.expense.Baseline;
import com.pridedor.folio.model.expense.BaselineDao;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.PositionDao;
import com.pridedor.folio.model.expense.matrix.EVMMatrix;
import com.pridedor.folio.model.expense.matrix.ExpenditureMatrix;
import com.pridedor.folio.model.expense.matrix.FolioMatrix;
import com.pridedor.folio.model.indexes.EACIndex;
import com.pridedor.folio.model.indexes.ETCIndex;
import com.pridedor.folio.model.indexes.EVMIndices;
import com.pridedor.folio.model.indexes.EfficiencyIndex;
import com.pridedor.folio.model.indexes.IndexType;
import com.pridedor.folio.model.indexes.ProfitabilityIndices;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.BudgetService;
import com.pridedor.folio.service.api.CommentService;
import com.pridedor.folio.service.api.GlobalConfigurationService;
import com.pridedor.folio.service.budget.BaselineFactory;
import com.pridedor.folio.service.expense.ExpenditureFactory;
import com.pridedor.folio.service.folio.EarnedValueResolverProvider;
import com.pridedor.folio.service.folio.FolioFactory;
import com.pridedor.folio.service.folio.FolioFilterFactory;
import com.pridedor.folio.service.formatting.AmountFormatFactory;
import com.pridedor.folio.service.i18n.labels.CommonI18nHelper;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.service.jira.collectors.earnedvalue.EarnedValueResolver;
import com.pridedor.folio.service.overview.AbstractOverviewFactory;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.web.rest.folio.BaselineEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldGroup;
import com.pridedor.folio.web.rest.folio.comment.CommentEntries;
import com.pridedor.folio.web.rest.folio.overview.AmountInfoEntry;
import com.pridedor.folio.web.rest.folio.overview.BvAChartEntry;
import com.pridedor.folio.web.rest.folio.overview.FinancialOverviewSectionEntry;
import com.pridedor.folio.web.rest.folio.overview.FolioTimelineEntry;
import com.pridedor.folio.web.rest.folio.overview.HealthEntry;
import com.pridedor.folio.web.rest.folio.overview.LinkContextEntry;
import com.pridedor.folio.web.rest.folio.overview.NoteEntry;
import com.pridedor.folio.web.rest.folio.overview.OverviewItemEntry;
import com.pridedor.folio.web.rest.folio.overview.SteeringCommitteeReportEntry;
import com.pridedor.folio.web.rest.folio.overview.SummaryEntry;
import com.pridedor.folio.web.rest.folio.overview.TotalEffortEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.CPIIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.CVIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.CompletionIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.EACIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.ETCIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.EfficiencyIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.ProfitActualIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.ProfitEACFutureKnownIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.ProfitEACPerformanceIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.SPIIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.SVIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.TCPIIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.TEACIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.TETCIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.VACIndexEntry;

import java.math.BigDecimal;
import java.util.List;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import static com.pridedor.folio.model.CostOrRevenue.COSTS;
import static com.pridedor.folio.model.CostOrRevenue.REVENUES;
import static com.pridedor.folio.model.expense.ExpenditureCollectionType.plannedExpenditureCollectionTypeFor;
import static com.pridedor.folio.service.ErrorCollectionUtils.allErrorMessagesOf;
import static com.pridedor.folio.web.rest.folio.overview.AmountInfoEntry.aLinkedAmountInfoItem;
import static com.pridedor.folio.web.rest.folio.overview.AmountInfoEntry.anAmountInfoItem;
import static com.pridedor.folio.web.rest.folio.overview.LinkContextEntry.aLinkToFolio;
import static com.pridedor.folio.web.rest.folio.overview.OverviewHealthIndexEntry.buildHealthIndexEntry;
import static com.pridedor.folio.web.rest.folio.overview.OverviewItemEntry.BLANK_ITEM;
import static java.math.BigDecimal.ZERO;
import static java.math.BigDecimal.valueOf;

/**
 * Spring service with no state of its own beyond the injected collaborators, so its builders
 * depend only on their arguments and on what those collaborators return.
 */
@Service
public class SteeringCommitteeReportFactoryImpl extends AbstractOverviewFactory implements SteeringCommitteeReportFactory {
    @Autowired
    private FolioFilterFactory folioFilterFactory;

    @Autowired
    private ExpenditureFactory expenditureFactory;

    @Autowired
    private FolioFactory folioFactory;

    @Autowired
    private CommentService commentService;

    /**
     * Looks up the folio's current baseline per expenditure collection type; the BvA chart, the
     * financial sections, the baseline list and the timeline each use it.
     */
    @Autowired
    private BaselineDao baselineDao;

    @Autowired
    private BaselineFactory baselineFactory;

    /**
     * Decides whether the user may see wage figures; when not, the financial section shows the
     * BLUR label instead of the average wage.
     */
    @Autowired
    private PositionDao positionDao;

    @Autowired
    private GlobalConfigurationService globalConfigurationService;

    @Autowired
    private BudgetService budgetService;

    /**
     * Supplies the resolver that names and formats the earned-value unit used for scope figures.
     */
    @Autowired
    private EarnedValueResolverProvider earnedValueResolverProvider;

    @Autowired
    private AmountFormatFactory amountFormatFactory;

    /**
     * Entry point that wires the other builders together. The revenue and bvaRevenue fields are
     * left unset for folios without revenue, so readers of the entry must expect them to be
     * absent.
     */
    @Override
    public SteeringCommitteeReportEntry getSteeringCommitteeReport(FolioUser user, Folio folio, LocalDate evaluationDate, LocalDate referenceDate, String label) {
        final EarnedValueResolver resolver = earnedValueResolverProvider.getEarnedValueResolver(user, folio);
        // Caps the evaluation date at the folio's last active date, so figures are never evaluated
        // past it; the capped date is passed on to the financial and chart builders.
        evaluationDate = DateUtils.earliest(evaluationDate, folio.getLastActiveDate());

        // A single matrix feeds every section, so all sections agree on the same evaluation date
        // and label. On failure, all error messages from the outcome are joined into one
        // RuntimeException and no partial report is returned.
        ServiceOutcome<FolioMatrix> matrixServiceOutcome = budgetService.getExpenditureMatrix(user, folio, folio.getEndDate(), evaluationDate, label);
        if(!matrixServiceOutcome.isValid()) {
            throw new RuntimeException(allErrorMessagesOf(matrixServiceOutcome.getErrorCollection()).toString());
        }
        FolioMatrix matrix = matrixServiceOutcome.getReturnedValue();

        SteeringCommitteeReportEntry overview = new SteeringCommitteeReportEntry(folio.getId());
        // The summary, health and financial builders each fetch their own comments, which means
        // one comment-service call per section.
        overview.summary = buildSummaryEntry(user, resolver, matrix, referenceDate);
        overview.health = buildHealthEntry(user, matrix, referenceDate);
        overview.costs = buildCostFinancialEntry(user, resolver, matrix, evaluationDate, referenceDate);
        // The cost chart is always built; the revenue chart below reuses the same method with
        // REVENUES.
        overview.bva = buildBvAEntry(user, folio, matrix, CostOrRevenue.COSTS, evaluationDate, referenceDate);
        if (folio.isWithRevenue()) {
            overview.revenues = buildRevenueFinancialEntry(user, resolver, matrix, evaluationDate, referenceDate);
            overview.bvaRevenue = buildBvAEntry(user, folio, matrix, CostOrRevenue.REVENUES, evaluationDate, referenceDate);
        }
        overview.baselines = buildBaselineEntries(user, folio);
        return overview;
    }

    /**
     * Cost side of the financial section, with no extra items beyond the shared layout from
     * getFinancialEntry.
     */
    @Override
    public FinancialOverviewSectionEntry buildCostFinancialEntry(FolioUser user, EarnedValueResolver resolver, FolioMatrix folioMatrix, LocalDate evaluationLocalDate, LocalDate referenceDate) {
        return getFinancialEntry(user, resolver, folioMatrix, CostOrRevenue.COSTS, evaluationLocalDate, referenceDate);
    }

    /**
     * Builds the shared financial layout for revenues and then appends a blank line and four
     * profit rows.
     */
    @Override
    public FinancialOverviewSectionEntry buildRevenueFinancialEntry(FolioUser user, EarnedValueResolver resolver, FolioMatrix folioMatrix, LocalDate evaluationLocalDate, LocalDate referenceDate) {
        IFolio folio = folioMatrix.getFolio();
        ProfitabilityIndices indices = folioMatrix.getProfitabilityIndices();
        // Uses the REVENUES-specific helper so amounts and labels are formatted for the revenue
        // side.
        CommonI18nHelper labels = getI18nHelper(user, REVENUES, folio);

        FinancialOverviewSectionEntry entry = getFinancialEntry(user, resolver, folioMatrix, CostOrRevenue.REVENUES, evaluationLocalDate, referenceDate);

        entry.emptyLine();

        // Planned profit is total planned revenue minus total planned cost. For example, 120000
        // revenue and 100000 cost give 20000, and 90000 against 100000 gives -10000.
        BigDecimal plannedProfit = folioMatrix
                .getTotalPlannedCost(REVENUES)
                .subtract(folioMatrix.getTotalPlannedCost(COSTS));

        entry.addItem(anAmountInfoItem(plannedProfit, labels.toAccountingAmount(plannedProfit), labels.get("PLANNED_PROFIT"), labels.get("PLANNED_PROFIT_DESC")));
        // The three profit indices come from the matrix's ProfitabilityIndices: the EAC-based
        // profit, the current profit and the profit from known future amounts, in that order.
        entry.addItem(new ProfitEACPerformanceIndexEntry(labels, indices.getIndex(IndexType.EAC_PROFIT)));
        entry.addItem(new ProfitActualIndexEntry(labels, indices.getIndex(IndexType.CURRENT_PROFIT)));
        entry.addItem(new ProfitEACFutureKnownIndexEntry(labels, indices.getIndex(IndexType.EACK_PROFIT)));
        return entry;
    }

    /**
     * Health section. The EVM index rows are added only for folios that track earned value;
     * otherwise items stays empty, but the tolerance note below can still apply.
     */
    @Override
    public HealthEntry buildHealthEntry(FolioUser user, FolioMatrix folioMatrix, LocalDate referenceDate) {
        IFolio folio = folioMatrix.getFolio();

        CommonI18nHelper labels = getI18nHelper(user, folio);

        HealthEntry health = new HealthEntry();
        // Health comments span from the reference date to the end of the matrix's evaluation
        // period.
        ServiceOutcome<CommentEntries> getCommentsOutcome = commentService.getCommentsBetween(user, folioMatrix.getFolio(), CommentType.HEALTH, referenceDate, folioMatrix.getPeriodToEvaluation().end());
        health.commentEntries = getCommentsOutcome.getReturnedValue();

        if (folio.isWithEarned()) {
            // Tolerance is rounded to two decimals, half up, via its double value. For example,
            // 0.125 becomes 0.13.
            health.tolerance = BigDecimal.valueOf(folio.getTolerance().doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP);

            // The cast assumes the cost matrix is an EVMMatrix whenever the folio tracks earned
            // value.
            EVMIndices indices = ((EVMMatrix) folioMatrix.getCostMatrix()).getIndicesForEvaluationDate();
            // Without a reference date there are no reference indices, and every entry below
            // receives null as its comparison value.
            EVMIndices referenceIndices = referenceDate != null ? ((EVMMatrix) folioMatrix.getCostMatrix()).getIndicesFor(referenceDate) : null;

            // The eight cost-side entries are built once. They are used alone for cost-only
            // folios, or paired with a revenue entry when the folio has revenue.
            CVIndexEntry cvIndexEntry = new CVIndexEntry(
                    labels,
                    indices.getIndex(IndexType.CVP),
                    referenceIndices != null ? referenceIndices.getIndex(IndexType.CVP) : null);

            CPIIndexEntry cpiIndexEntry = new CPIIndexEntry(
                    labels,
                    indices.getIndex(IndexType.CPI),
                    referenceIndices != null ? referenceIndices.getIndex(IndexType.CPI) : null);

            TCPIIndexEntry tcpiIndexEntry = new TCPIIndexEntry(
                    labels,
                    indices.getIndex(IndexType.TCPI),
                    referenceIndices != null ? referenceIndices.getIndex(IndexType.TCPI) : null);

            TEACIndexEntry teacIndexEntry = new TEACIndexEntry(
                    labels,
                    indices.getIndex(IndexType.TEAC),
                    referenceIndices != null ? referenceIndices.getIndex(IndexType.TEAC) : null);

            TETCIndexEntry tetcIndexEntry = new TETCIndexEntry(
                    labels,
                    indices.getIndex(IndexType.TETC),
                    referenceIndices != null ? referenceIndices.getIndex(IndexType.TETC) : null);

            SVIndexEntry svIndexEntry = new SVIndexEntry(
                    labels,
                    indices.getIndex(IndexType.SVP),
                    referenceIndices != null ? referenceIndices.getIndex(IndexType.SVP) : null);

            SPIIndexEntry spiIndexEntry = new SPIIndexEntry(
                    labels,
                    indices.getIndex(IndexType.SPI),
                    referenceIndices != null ? referenceIndices.getIndex(IndexType.SPI) : null);

            VACIndexEntry vacIndexEntry = new VACIndexEntry(
                    labels,
                    indices.getIndex(IndexType.VACP),
                    referenceIndices != null ? referenceIndices.getIndex(IndexType.VACP) : null);

            // Cost-only order is CV, SV, CPI, SPI, TCPI, VAC, TEAC, TETC, one entry per row.
            if (!folio.isWithRevenue()) {
                health.items.add(buildHealthIndexEntry(cvIndexEntry));
                health.items.add(buildHealthIndexEntry(svIndexEntry));
                health.items.add(buildHealthIndexEntry(cpiIndexEntry));
                health.items.add(buildHealthIndexEntry(spiIndexEntry));
                health.items.add(buildHealthIndexEntry(tcpiIndexEntry));
                health.items.add(buildHealthIndexEntry(vacIndexEntry));
                health.items.add(buildHealthIndexEntry(teacIndexEntry));
                health.items.add(buildHealthIndexEntry(tetcIndexEntry));
            } else {
                // Reassigning indices is only possible because the cost entries were already built
                // from the earlier values; from here on, indices refer to the revenue matrix.
                indices = ((EVMMatrix) folioMatrix.getRevenueMatrix()).getIndicesForEvaluationDate();
                referenceIndices = referenceDate != null ? ((EVMMatrix) folioMatrix.getRevenueMatrix()).getIndicesFor(referenceDate) : null;
                // Each row pairs the cost entry with its revenue counterpart. Here the order is
                // CV, CPI, TCPI, VAC, SV, SPI, TEAC, TETC, which differs from the cost-only order
                // above.
                health.items.add(buildHealthIndexEntry(cvIndexEntry, new CVIndexEntry(
                        labels,
                        indices.getIndex(IndexType.CVP),
                        referenceIndices != null ? referenceIndices.getIndex(IndexType.CVP) : null)));

                health.items.add(buildHealthIndexEntry(cpiIndexEntry, new CPIIndexEntry(
                        labels,
                        indices.getIndex(IndexType.CPI),
                        referenceIndices != null ? referenceIndices.getIndex(IndexType.CPI) : null)));

                health.items.add(buildHealthIndexEntry(tcpiIndexEntry, new TCPIIndexEntry(
                        labels,
                        indices.getIndex(IndexType.TCPI),
                        referenceIndices != null ? referenceIndices.getIndex(IndexType.TCPI) : null)));

                health.items.add(buildHealthIndexEntry(vacIndexEntry, new VACIndexEntry(
                        labels,
                        indices.getIndex(IndexType.VACP),
                        referenceIndices != null ? referenceIndices.getIndex(IndexType.VACP) : null)));

                health.items.add(buildHealthIndexEntry(svIndexEntry, new SVIndexEntry(
                        labels,
                        indices.getIndex(IndexType.SVP),
                        referenceIndices != null ? referenceIndices.getIndex(IndexType.SVP) : null)));

                health.items.add(buildHealthIndexEntry(spiIndexEntry, new SPIIndexEntry(
                        labels,
                        indices.getIndex(IndexType.SPI),
                        referenceIndices != null ? referenceIndices.getIndex(IndexType.SPI) : null)));

                health.items.add(buildHealthIndexEntry(teacIndexEntry, new TEACIndexEntry(
                        labels,
                        indices.getIndex(IndexType.TEAC),
                        referenceIndices != null ? referenceIndices.getIndex(IndexType.TEAC) : null)));

                health.items.add(buildHealthIndexEntry(tetcIndexEntry, new TETCIndexEntry(
                        labels,
                        indices.getIndex(IndexType.TETC),
                        referenceIndices != null ? referenceIndices.getIndex(IndexType.TETC) : null)));
            }
        }

        // This is the matrix's tolerance, separate from the folio tolerance used above. The note
        // is applied whenever it is non-null, whether or not the folio tracks earned value.
        BigDecimal tolerance = folioMatrix.getTolerance();
        if (tolerance != null) {
            NoteEntry toleranceNote = NoteEntry.aNote(labels.get(Labels.TOLERANCE, tolerance));
            health.applyToleranceNote(toleranceNote);
        }
        return health;
    }

    /**
     * Chart data for one side, COSTS or REVENUES. The actual, planned and, when tracked, earned
     * weekly series are all cut to the same period.
     */
    @Override
    public BvAChartEntry buildBvAEntry(FolioUser user, Folio folio, FolioMatrix folioMatrix, CostOrRevenue costOrRevenue, LocalDate evaluationDate, LocalDate referenceDate) {
        Period period = folio.getPeriod();
        // Moves the period's end to the earlier of the evaluation date and the last active date,
        // so the series stop there.
        period.changeEndDateTo(DateUtils.earliest(evaluationDate, folio.getLastActiveDate()));

        BvAChartEntry bva = new BvAChartEntry();
        // Stored as epoch milliseconds of the LocalDate's midnight, which Joda-Time computes in
        // the JVM's default time zone.
        bva.evaluationDate = evaluationDate.toDate().getTime();
        // Cost charts read BVA comments and revenue charts read BVA_REVENUE comments.
        ServiceOutcome<CommentEntries> getCommentsOutcome = commentService.getCommentsBetween(user, folioMatrix.getFolio(),
                (costOrRevenue == CostOrRevenue.COSTS ? CommentType.BVA : CommentType.BVA_REVENUE), referenceDate, folioMatrix.getPeriodToEvaluation().end());
        bva.commentEntries = getCommentsOutcome.getReturnedValue();
        bva.actual = expenditureFactory.buildCostEntriesForPeriod(folioMatrix.getExpenditureMatrix(costOrRevenue).getActualWeeklyCostOverTime().list(), period);
        bva.planned = expenditureFactory.buildCostEntriesForPeriod(folioMatrix.getExpenditureMatrix(costOrRevenue).getPlannedWeeklyCostOverTime().list(), period);

        // The baseline id is set only when a current baseline exists for the planned collection
        // type matching this side; otherwise baselineId keeps its default.
        Maybe<Baseline> currentBaseline = baselineDao.getCurrentBaseline(folio.getId(), plannedExpenditureCollectionTypeFor(costOrRevenue));
        if (currentBaseline.isDefined()) {
            bva.baselineId = currentBaseline.get().getId();
        }
        // The earned series needs the EVMMatrix cast, so it is only read for folios that track
        // earned value.
        if (folio.isWithEarned()) {
            bva.earned = expenditureFactory.buildCostEntriesForPeriod(((EVMMatrix) folioMatrix.getExpenditureMatrix(costOrRevenue))
                    .getEarnedWeeklyCostOverTime().list(), period);
        }
        return bva;
    }

    /**
     * Summary section. It holds general info items, the editable earned field, the total effort,
     * scope items and any always-shown custom fields.
     */
    @Override
    public SummaryEntry buildSummaryEntry(FolioUser user, EarnedValueResolver resolver, FolioMatrix folioMatrix, LocalDate referenceDate) {
        IFolio folio = folioMatrix.getFolio();
        CommonI18nHelper labels = getI18nHelper(user, folio);
        BigDecimal remainingScope = folioMatrix.getCurrentRemainingScope();
        BigDecimal timeSpent = folioMatrix.getCurrentTotalTimeSpent();

        SummaryEntry summary = new SummaryEntry();
        summary.name = folio.getName();
        summary.description = folio.getDescription();

        summary.owner = buildUserEntry(user, folio.getOwnerUserKey());
        // The warning flag is true when the user could not edit the folio without being its owner.
        summary.warnBeforeEditingOwner = !user.canEditIfNotOwner(folio);

        // Casts to Folio to reach the saved filter id, so the matrix's folio must be a Folio here.
        summary.currentFilter = folioFilterFactory.buildSavedFilterEntry(user, ((Folio) folio).getSavedFilterId());

        ServiceOutcome<CommentEntries> getCommentsOutcome = commentService.getCommentsBetween(user, folioMatrix.getFolio(), CommentType.SUMMARY, referenceDate,
                folioMatrix.getPeriodToEvaluation().end());

        summary.commentEntries = getCommentsOutcome.getReturnedValue();

        summary.general = Lists.newArrayList();

        summary.general.add(OverviewItemEntry.anInfoItem(
                labels.toDaysLong(folioMatrix.getTotalWorkingDays()),
                labels.get(Labels.WORKING_DAYS_TOTAL),
                labels.get(Labels.WORKING_DAYS_TOTAL_DESC)));

        // Remaining days are floored at zero. For example, -3 for a folio past its end shows as 0
        // days.
        summary.general.add(OverviewItemEntry.anInfoItem(
                labels.toDaysLong(ZERO.max(folioMatrix.getRemainingDays())),
                labels.get(Labels.WORKING_DAYS_LEFT),
                labels.get(Labels.WORKING_DAYS_LEFT_DESC)));

        summary.general.add(OverviewItemEntry.aLinkItem(
                String.valueOf(folioMatrix.getCurrentTeamSize()),
                labels.get(Labels.TEAM_SIZE),
                aLinkToFolio(folio).onMode(Mode.TEAM),
                labels.goTo(Mode.TEAM)));

        summary.general.add(OverviewItemEntry.anInfoItem(labels.toEffort(timeSpent),
                labels.get("TIME_SPENT"), labels.get("TIME_SPENT_DESC")));

        // Holds the long and short names of the earned-value unit, in that order; they are passed
        // as format arguments to several labels below.
        String[] names = {resolver.getName(user.getI18n()), resolver.getShortName(user.getI18n())};
        // The editable item is keyed by the resolver's field id and uses the long unit name for
        // both name arguments.
        summary.earnedField = OverviewItemEntry.anEditableItem(
                resolver.getFieldId(),
                names[0],
                names[0],
                labels.get(Labels.EARNED_FIELD_DESC));

        summary.totalEffort = buildTotalEffortEntry(user, folioMatrix, resolver, labels);

        summary.scope = Lists.newArrayList();

        summary.scope.add(OverviewItemEntry.anInfoItem(resolver.getFormattedValue(user.getI18n(), remainingScope),
                labels.get("EFFORT_LEFT", names), labels.get("EFFORT_LEFT_DESC", names)));

        summary.scope.add(OverviewItemEntry.anInfoItem(labels.toEffort(folioMatrix.getRemainingCapacity()),
                labels.get(Labels.REMAINING_CAPACITY), labels.get(Labels.REMAINING_CAPACITY_DESC, names)));

        // When the resolver does not support efficiency, BLANK_ITEM takes the efficiency slot.
        summary.scope.add(resolver.isEfficiencySupported()
                ? new EfficiencyIndexEntry(labels, new EfficiencyIndex(folioMatrix.getCurrentCompletedScope(), timeSpent, valueOf(folio.getTolerance())))
                : OverviewItemEntry.BLANK_ITEM);

        // Completion is shown both now and as of the reference date so the two can be compared.
        summary.scope.add(new CompletionIndexEntry(labels, folioMatrix.getCompletionIndex(),
                folioMatrix.getCompletionIndexAsOf(referenceDate), names));

        List<CustomFieldEntry> customFieldEntries = Lists.newArrayList();

        ServiceOutcome<Folio> defaultFolio = globalConfigurationService.getDefaultFolio(user);
        // The default folio from the global configuration is passed along with this folio; only
        // entries whose alwaysShow() is true are kept.
        for (CustomFieldEntry customFieldEntry : folioFactory.getFolioCustomField(user, (Folio) folio, defaultFolio.getReturnedValue())) {
            if (customFieldEntry.alwaysShow()) {
                customFieldEntries.add(customFieldEntry);
            }
        }

        // The custom-field group is attached only when at least one field is kept; otherwise
        // folioCustomFieldValues keeps its default.
        if (!customFieldEntries.isEmpty()) {
            CustomFieldGroup folioCustomFieldValues = new CustomFieldGroup();
            folioCustomFieldValues.canEdit = user.canEdit(folio);
            folioCustomFieldValues.customFields = customFieldEntries;
            summary.folioCustomFieldValues = folioCustomFieldValues;
        }

        return summary;
    }

    /**
     * Current BUDGET and PLANNED baselines are looked up, and either one is passed on as null when
     * absent.
     */
    @Override
    public List<BaselineEntry> buildBaselineEntries(FolioUser user, Folio folio) {
        Maybe<Baseline> budgetBaseline = baselineDao.getCurrentBaseline(folio.getId(), ExpenditureCollectionType.BUDGET);
        Maybe<Baseline> revenueBaseline = baselineDao.getCurrentBaseline(folio.getId(), ExpenditureCollectionType.PLANNED);
        return baselineFactory.buildBaselineEntriesFrom(user, folio, budgetBaseline.getOrNull(), revenueBaseline.getOrNull());
    }

    /**
     * Builds a timeline from an IFolioStatus instead of a FolioMatrix. It has three lists: date
     * items, effort items and cost-only financial items.
     */
    @Override
    @Deprecated
    public FolioTimelineEntry buildTimeRelatedInformation(FolioUser user, EarnedValueResolver resolver, IFolioStatus status) {
        IFolio folio = status.getFolio();
        CommonI18nHelper labels = getI18nHelper(user, folio);

        Maybe<Baseline> currentBaseline = baselineDao.getCurrentBaseline(folio.getId(), plannedExpenditureCollectionTypeFor(COSTS));

        BigDecimal remainingScope = status.getCurrentRemainingScope();
        String[] names = {resolver.getName(user.getI18n()), resolver.getShortName(user.getI18n())};

        BigDecimal bac = status.getTotalPlannedCost(CostOrRevenue.COSTS);
        BigDecimal ac = status.getCurrentActualValue(CostOrRevenue.COSTS);

        // EAC uses the status estimate at completion plus the folio reserve, and ETC is derived
        // from the actual cost and that EAC.
        EACIndex eacIndex = new EACIndex(IndexType.EAC, CostOrRevenue.COSTS, bac, status.getEstimateAtCompletion(CostOrRevenue.COSTS), BigDecimal.valueOf(folio.getReserve()));
        ETCIndex etcIndex = new ETCIndex(IndexType.ETC, CostOrRevenue.COSTS, ac, eacIndex);

        // The known-future variant takes its estimate from the final amount of all costs over time
        // instead of the performance estimate.
        EACIndex eackIndex = new EACIndex(IndexType.EACK, CostOrRevenue.COSTS, bac, status.getAllCostsOverTime(CostOrRevenue.COSTS).finalAmount(), BigDecimal.valueOf(folio.getReserve()));
        ETCIndex etckIndex = new ETCIndex(IndexType.ETCK, CostOrRevenue.COSTS, ac, eackIndex);

        FolioTimelineEntry entry = new FolioTimelineEntry();
        entry.overBudget = status.isOverBudget();
        entry.behindSchedule = status.isBehindSchedule();

        entry.dateItems.add(OverviewItemEntry.anInfoItem(datePickerHelper.parseDateToString(folio.getStartDate()), labels.get(Labels.START_DATE), null));
        entry.dateItems.add(OverviewItemEntry.anInfoItem(datePickerHelper.parseDateToString(folio.getEndDate()), labels.get(Labels.END_DATE), null));

        // A closed folio shows a blank slot and the closed date. A folio that is neither closed
        // nor pending shows a blank slot and the estimated completion date. A pending folio shows
        // only the start and end dates.
        if (folio.isClosed()) {
            entry.dateItems.add(OverviewItemEntry.BLANK_ITEM);
            entry.dateItems.add(OverviewItemEntry.anInfoItem(datePickerHelper.parseDateToString(folio.getClosedDate()), labels.get(Labels.CLOSED_DATE), null));
        } else if (!folio.isPending()) {
            entry.dateItems.add(OverviewItemEntry.BLANK_ITEM);
            entry.dateItems.add(OverviewItemEntry.anInfoItem(datePickerHelper.parseDateToString(status.getEstimatedCompletionDate(CostOrRevenue.COSTS)), labels.get(Labels.ETC_DATE), null));
        }
        entry.effortItems.add(OverviewItemEntry.anInfoItem(labels.toDaysLong(status.getTotalWorkingDays()), labels.get(Labels.WORKING_DAYS_TOTAL), null));
        entry.effortItems.add(OverviewItemEntry.anInfoItem(labels.toDaysLong(ZERO.max(status.getRemainingDays())), labels.get(Labels.WORKING_DAYS_LEFT), null));
        entry.effortItems.add(OverviewItemEntry.anInfoItem(labels.toEffort(status.getRemainingCapacity()), labels.get(Labels.REMAINING_CAPACITY), null));
        entry.effortItems.add(OverviewItemEntry.anInfoItem(resolver.getFormattedValue(user.getI18n(), remainingScope), labels.get("EFFORT_LEFT", names), null));
        entry.effortItems.add(OverviewItemEntry.aLinkItem(String.valueOf(status.getCurrentTeamSize()),
                labels.get(Labels.TEAM_SIZE), aLinkToFolio(folio).onMode(Mode.TEAM),
                labels.goTo(Mode.TEAM)));

        // Completion ratio is rendered as a percentage with two decimals.
        entry.effortItems.add(OverviewItemEntry.anInfoItem(labels.toPercent(status.getCompletionIndex().getValue(), 2), labels.get(Labels.COMPLETION_RATIO), null));
        entry.financialItems.add(AmountInfoEntry.aLinkedAmountInfoItem(bac, labels.toAccountingAmount(bac), labels.get("PLANNED_TOTAL"),
                getBudgetLink(folio, COSTS, currentBaseline), labels.goTo(Mode.plannedModeFor(CostOrRevenue.COSTS)), null, null));
        entry.financialItems.add(AmountInfoEntry.aLinkedAmountInfoItem(ac, labels.toAccountingAmount(ac), labels.get("ACTUAL"),
                aLinkToFolio(folio).onMode(Mode.actualModeFor(COSTS)), labels.goTo(Mode.actualModeFor(COSTS))));
        // Planned balance is total planned minus actual. For example, 100000 planned and 60000
        // spent give 40000.
        entry.financialItems.add(AmountInfoEntry.anAmountInfoItem(bac.subtract(ac), labels.toAccountingAmount(bac.subtract(ac)), labels.get("PLANNED_BALANCE"), null));

        // Forecast rows are added only for folios that are neither pending nor closed. When earned
        // value is not tracked, BLANK_ITEM takes the earned balance's slot.
        if (!folio.isPending() && !folio.isClosed()) {
            entry.financialItems.add(AmountInfoEntry.anAmountInfoItem(etcIndex.getValue(), labels.toAccountingAmount(etcIndex.getValue()), labels.get(Labels.ETC_PERFORMANCE), null));
            if (folio.isWithEarned()) {
                BigDecimal ev = status.getCurrentEarnedValue(COSTS);
                entry.financialItems.add(AmountInfoEntry.anAmountInfoItem(bac.subtract(ev), labels.toAccountingAmount(bac.subtract(ev)), labels.get("EARNED_BALANCE"), null));
            } else {
                entry.financialItems.add(BLANK_ITEM);
            }
            entry.financialItems.add(AmountInfoEntry.anAmountInfoItem(etckIndex.getValue(), labels.toAccountingAmount(etckIndex.getValue()), labels.get(Labels.ETC_KNOWN), null));
        }
        return entry;
    }

    /**
     * Shared layout for both cost and revenue financial sections. All amounts come from the side's
     * ExpenditureMatrix or from the folio matrix for that side, and are formatted with the
     * side-specific helper.
     */
    private FinancialOverviewSectionEntry getFinancialEntry(FolioUser user, EarnedValueResolver resolver, FolioMatrix folioMatrix, CostOrRevenue costOrRevenue, LocalDate evaluationLocalDate, LocalDate referenceDate) {
        IFolio folio = folioMatrix.getFolio();
        ExpenditureMatrix matrix = folioMatrix.getExpenditureMatrix(costOrRevenue);
        CommonI18nHelper labels = getI18nHelper(user, costOrRevenue, folio);

        // long and short names of the earned value unit
        String[] names = {resolver.getName(user.getI18n()), resolver.getShortName(user.getI18n())};

        // Reserve is included in every EAC index below and is also exposed on the section itself.
        BigDecimal reserve = BigDecimal.valueOf(folio.getReserve());
        BigDecimal bac = matrix.getTotalPlannedCost();
        BigDecimal plannedCostToDate = matrix.getCurrentPlannedCost();
        BigDecimal ac = matrix.getCurrentActualValue();

        BigDecimal pvUnit = matrix.getScopeUnitValue();
        BigDecimal acUnit = folioMatrix.getActualScopeUnitValue(costOrRevenue);
        BigDecimal burnRate = matrix.getBurnRate();

        // compareTo is used so that a total such as 0.00 also counts as zero, which equals would
        // not do. The tip is shown only for pending or executing folios with no planned total.
        boolean needsABudget = bac.compareTo(ZERO) == 0 && (folio.isPending() || folio.isExecuting());

        // Without sensitive-data visibility the wage is replaced by the BLUR label, but the link
        // to the wage source is still added.
        String wageToDate = positionDao.areSensibleDataVisible(user, (Folio) folio)
                ? labels.toWage(folioMatrix.getAverageWageToDate(costOrRevenue)) : labels.get(Labels.BLUR);

        Maybe<Baseline> currentBaseline = baselineDao.getCurrentBaseline(folio.getId(), plannedExpenditureCollectionTypeFor(costOrRevenue));

        // The baseline note exists only when a current baseline exists; otherwise null is passed
        // to addNote and to the planned-total item.
        NoteEntry baselineNote = currentBaseline.isDefined() ? createBaselineNote(user, currentBaseline.get()) : null;
        LinkContextEntry budgetLink = getBudgetLink(folio, costOrRevenue, currentBaseline);

        ServiceOutcome<CommentEntries> getCommentsOutcome = commentService.getCommentsBetween(user, folio,
                (costOrRevenue == COSTS ? CommentType.COST : CommentType.REVENUE), referenceDate, folioMatrix.getPeriodToEvaluation().end());

        // EAC uses the performance-based estimate at completion. EACK uses the final amount of the
        // all-costs series. Both include the reserve.
        EACIndex eacIndex = new EACIndex(IndexType.EAC, costOrRevenue, bac, folioMatrix.getEstimateAtCompletion(costOrRevenue), reserve);
        EACIndex eackIndex = new EACIndex(IndexType.EACK, costOrRevenue, bac, folioMatrix.getAllCostsOverTime(costOrRevenue).finalAmount(), reserve);

        ETCIndex etcIndex = new ETCIndex(IndexType.ETC, costOrRevenue, ac, eacIndex);
        ETCIndex etckIndex = new ETCIndex(IndexType.ETCK, costOrRevenue, ac, eackIndex);

        // When no estimate exists for the reference date, both reference indices stay null, and
        // the EAC and ETC rows show no comparison.
        BigDecimal refEac = folioMatrix.getEstimateAtCompletionOn(costOrRevenue, referenceDate);
        EACIndex refEacIndex = refEac != null ? new EACIndex(IndexType.EAC, costOrRevenue, bac, folioMatrix.getEstimateAtCompletionOn(costOrRevenue, referenceDate), reserve) : null;
        // The reference ETC uses the actual cost as of the reference date, not the current actual
        // cost.
        ETCIndex refEtcIndex = refEacIndex != null ? new ETCIndex(IndexType.ETC, costOrRevenue, matrix.getCurrentActualCostAt(referenceDate), refEacIndex) : null;

        FinancialOverviewSectionEntry financial = new FinancialOverviewSectionEntry();

        financial.reserve = reserve;
        financial.commentEntries = getCommentsOutcome.getReturnedValue();

        // Item order is: baseline note, actual, an empty cell, planned total, planned balance,
        // planned to date, to-date balance, the two earned rows when tracked, unit values, average
        // wage, burn rate, a blank line, then the EAC/ETC pairs.
        financial.items = Lists.newArrayList();
        financial.addNote(baselineNote);
        financial.addItem(aLinkedAmountInfoItem(ac, labels.toAccountingAmount(ac), labels.get("ACTUAL"), aLinkToFolio(folio).onMode(Mode.actualModeFor(costOrRevenue)), labels.goTo(Mode.actualModeFor(costOrRevenue))));
        financial.emptyCell();
        // The planned total links to the planned mode, pinned to the current baseline when there
        // is one.
        financial.addItem(aLinkedAmountInfoItem(bac, labels.toAccountingAmount(bac), labels.get("PLANNED_TOTAL"), budgetLink, labels.goTo(Mode.plannedModeFor(costOrRevenue)), needsABudget ? labels.get("PLANNED_TIP") : null, baselineNote));
        financial.addItem(anAmountInfoItem(bac.subtract(ac), labels.toAccountingAmount(bac.subtract(ac)), labels.get("PLANNED_BALANCE"), labels.get("PLANNED_BALANCE_DESC")));
        financial.addItem(anAmountInfoItem(plannedCostToDate, labels.toAccountingAmount(plannedCostToDate), labels.get("PLANNED"), labels.get("PLANNED_DESC")));
        // To-date balance is planned to date minus actual. For example, 50000 planned and 45000
        // spent give 5000, and overspending gives a negative value.
        financial.addItem(anAmountInfoItem(plannedCostToDate.subtract(ac), labels.toAccountingAmount(plannedCostToDate.subtract(ac)), labels.get("TO_DATE_BALANCE"), labels.get("TO_DATE_BALANCE_DESC")));

        if (folio.isWithEarned()) {
            BigDecimal ev = ((EVMMatrix) matrix).getCurrentEarnedValue();
            financial.addItem(anAmountInfoItem(ev, labels.toAccountingAmount(ev), labels.get("EARNED"), labels.get("EARNED_DESC")));
            // Earned balance is total planned minus earned value, for example 100000 minus 30000
            // gives 70000.
            financial.addItem(anAmountInfoItem(bac.subtract(ev), labels.toAccountingAmount(bac.subtract(ev)), labels.get("EARNED_BALANCE"), labels.get("EARNED_BALANCE_DESC")));
        }
        financial.addItem(anAmountInfoItem(pvUnit, labels.toAccountingAmount(pvUnit), labels.get("PLANNED_UNIT"), labels.get("PLANNED_UNIT_DESC", names)));
        financial.addItem(anAmountInfoItem(acUnit, labels.toAccountingAmount(acUnit), labels.get("ACTUAL_UNIT"), labels.get("ACTUAL_UNIT_DESC", names)));
        // For costs, the wage links to the TEAM mode; for revenues, it links to the ACTUAL_REVENUE
        // mode.
        financial.addItem(OverviewItemEntry.aLinkItem(wageToDate,
                labels.get("AVERAGE_WAGE"),
                aLinkToFolio(folio).onMode(costOrRevenue == COSTS ? Mode.TEAM : Mode.ACTUAL_REVENUE),
                labels.goTo(costOrRevenue == COSTS ? Mode.TEAM : Mode.ACTUAL_REVENUE)));
        financial.addItem(anAmountInfoItem(burnRate, labels.toAccountingAmount(burnRate), labels.get("BURN_RATE"), labels.get("BURN_RATE_DESC")));
        financial.emptyLine();
        financial.addItem(new EACIndexEntry(labels, eacIndex, refEacIndex));
        financial.addItem(new ETCIndexEntry(labels, etcIndex, refEtcIndex));
        // The known-future EAC and ETC rows have no reference comparison, so null is passed.
        financial.addItem(new EACIndexEntry(labels, eackIndex, null));
        financial.addItem(new ETCIndexEntry(labels, etckIndex, null));
        return financial;
    }

    /**
     * Helper without a cost or revenue side, used by sections that are not tied to one side. A new
     * amount format is created for the user on each call.
     */
    protected CommonI18nHelper getI18nHelper(FolioUser user, final IFolio folio) {
        return new CommonI18nHelper(user, folio, amountFormatFactory.createAmountFormat(user));
    }

    /**
     * Side-specific helper, used where amounts and labels depend on COSTS or REVENUES.
     */
    private CommonI18nHelper getI18nHelper(FolioUser user, CostOrRevenue costOrRevenue, IFolio folio) {
        return new CommonI18nHelper(user, folio, costOrRevenue, amountFormatFactory.createAmountFormat(user));
    }

    /**
     * Builds a link to the planned mode for the given side, and pins it to the current baseline
     * when one is present.
     */
    private LinkContextEntry getBudgetLink(IFolio folio, CostOrRevenue costOrRevenue, Maybe<Baseline> currentBaseline) {
        LinkContextEntry budgetLink = aLinkToFolio(folio).onMode(Mode.plannedModeFor(costOrRevenue));
        if (currentBaseline.isDefined()) {
            budgetLink = budgetLink.onBaseline(currentBaseline.get());
        }
        return budgetLink;
    }

    /**
     * Total effort block. value is the matrix's total scope size, and defaultValue is the real
     * total scope size, which is also formatted into the description.
     */
    private TotalEffortEntry buildTotalEffortEntry(FolioUser user, FolioMatrix folioMatrix, EarnedValueResolver resolver, CommonI18nHelper labels) {
        String[] names = {resolver.getName(user.getI18n()), resolver.getShortName(user.getI18n())};
        TotalEffortEntry entry = new TotalEffortEntry();

        entry.value = folioMatrix.getTotalScopeSize();
        entry.defaultValue = folioMatrix.getRealTotalScopeSize();

        // When target earned units are forced, the EFFORT_FORCED label keys are used instead of
        // EFFORT.
        entry.name = labels.get(folioMatrix.isTargetEarnedUnitsForced() ? "EFFORT_FORCED" : "EFFORT", names);
        entry.description = labels.get(folioMatrix.isTargetEarnedUnitsForced() ? "EFFORT_FORCED_DESC" : "EFFORT_DESC", names[0], names[1],
                resolver.getFormattedValue(labels.getI18n(), folioMatrix.getRealTotalScopeSize()));

        // Effort is editable only when completion is not based on days.
        entry.canEdit = !folioMatrix.isCompletionBasedOnDays();
        return entry;
    }
}
