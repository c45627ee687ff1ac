/*
 * Builds the REST entries for a folio's overview, schedule, cost, revenue, staff, scope and
 * timeline views from a precomputed FolioMatrix, an evaluation date and, for some views, an
 * OverviewOptions set. buildOverviewEntry is the main entry point: it checks each option flag and
 * hands off to the section builders, and each section it skips stays as the new FolioOverviewEntry
 * left it. Cost and revenue sections share buildFinancials, which returns null when neither
 * financials nor traffic lights are requested; callers then either drop the section or fall back
 * to a bare builder. The staff builders walk the actual positions from getExpenditureMatrix(false)
 * to count them, group them by role and sum their past capacity. The fields shown are injected
 * services plus one threshold constant.
 */
package com.pridedor.folio.service.overview;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.query.Query;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolioStatus;
import com.pridedor.folio.model.ResourceCapacity;
import com.pridedor.folio.model.comment.CommentType;
import com.pridedor.folio.model.expense.Baseline;
import com.pridedor.folio.model.expense.BaselineDao;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.expense.PositionDao;
import com.pridedor.folio.model.expense.matrix.ExpenditureMatrix;
import com.pridedor.folio.model.expense.matrix.FolioMatrix;
import com.pridedor.folio.model.indexes.EfficiencyIndex;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.p2.service.jira.JIRAServiceImpl;
import com.pridedor.folio.service.ErrorCollectionUtils;
import com.pridedor.folio.service.api.FolioOverviewService;
import com.pridedor.folio.service.api.GlobalConfigurationService;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.service.api.TeamService;
import com.pridedor.folio.service.folio.EarnedValueResolverProvider;
import com.pridedor.folio.service.folio.FolioFactory;
import com.pridedor.folio.service.formatting.AmountFormatFactory;
import com.pridedor.folio.service.i18n.labels.CommonI18nHelper;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.service.jira.collectors.ScopeIssueStats;
import com.pridedor.folio.service.jira.collectors.earnedvalue.EarnedValueResolver;
import com.pridedor.folio.service.team.PlanService;
import com.pridedor.folio.service.team.TempoTeamRoleService;
import com.pridedor.folio.util.EffortUtils;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldGroup;
import com.pridedor.folio.web.rest.folio.overview.CostSummaryEntry;
import com.pridedor.folio.web.rest.folio.overview.FolioOverviewEntry;
import com.pridedor.folio.web.rest.folio.overview.FolioScheduleEntry;
import com.pridedor.folio.web.rest.folio.overview.NoteEntry;
import com.pridedor.folio.web.rest.folio.overview.PortfolioEntry;
import com.pridedor.folio.web.rest.folio.overview.RevenueSummaryEntry;
import com.pridedor.folio.web.rest.folio.overview.ScheduleEntry;
import com.pridedor.folio.web.rest.folio.overview.StaffEntry;
import com.pridedor.folio.web.rest.folio.overview.StaffSummaryEntry;
import com.pridedor.folio.web.rest.folio.overview.TimelineSummaryEntry;
import com.pridedor.folio.web.rest.folio.team.TeamEntry;
import com.pridedor.platform.api.issue.IssueFilter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioOverviewFactoryImpl extends FolioStatusOverviewFactory implements FolioOverviewFactory {
    /**
     * Threshold for the staff overhead status in buildStaffOverhead. An overhead strictly above it
     * gives "error", and an overhead exactly equal to it falls through to "success".
     */
    private static BigDecimal STAFF_OVERHEAD_TOLERANCE = new BigDecimal(20);

    @Autowired
    private GlobalConfigurationService globalConfigurationService;
    @Autowired
    private BaselineDao baselineDao;
    @Autowired
    private PositionDao positionDao;
    @Autowired
    private FolioFactory folioFactory;
    @Autowired
    private EarnedValueResolverProvider earnedValueResolverProvider;
    @Autowired
    private JIRAService jiraService;
    @Autowired
    private TempoTeamRoleService tempoTeamRoleService;
    @Autowired
    private PlanService planService;
    @Autowired
    private TeamService teamService;
    @Autowired
    private AmountFormatFactory amountFormatFactory;

  /* BUILD */

    @Override
    public FolioOverviewEntry buildOverviewEntry(FolioUser user, Folio folio, FolioMatrix matrix, LocalDate evaluationDate, FolioOverviewService.OverviewOptions overviewOptions) {
        // Identification fields are always filled. Every other section is built only when its
        // option flag is set.
        FolioOverviewEntry overviewEntry = new FolioOverviewEntry();

        // Identification
        overviewEntry.folioId = folio.getId();
        overviewEntry.name = folio.getName();
        // The status is resolved for evaluationDate, so an overview built for a past date shows
        // the status the folio had then.
        overviewEntry.status = folio.getStatusOn(evaluationDate);
        overviewEntry.currency = buildCurrencyEntry(folio);

        // Progress
        if (overviewOptions.includeProgress()) {
            overviewEntry.scope = buildScopeEntry(user, folio);

            // Start and end dates belong to the progress section, so they stay unset when progress
            // is not requested.
            overviewEntry.startDate = parse(folio.getStartDate());
            overviewEntry.endDate = parse(folio.getEndDate());
        }

        // Schedule
        if (overviewOptions.includeSchedule()) {
            // The same options are passed down, so the schedule's own progress and traffic-light
            // parts follow the same flags as the outer entry.
            overviewEntry.schedule = buildSchedule(user, folio, matrix, overviewOptions);
        }

        // Costs
        if (overviewOptions.includeCosts()) {
            overviewEntry.costs = buildCosts(user, folio, matrix, overviewOptions);
        }

        // Revenues
        if (overviewOptions.includeRevenues()) {
            overviewEntry.revenues = buildRevenues(user, folio, matrix, overviewOptions);
        }

        // Profit
        if (overviewOptions.includeProfits()) {
            overviewEntry.profits = buildProfit(matrix);
        }

        // Staff
        if (overviewOptions.includeStaff()) {
            // Scope issue stats come from a Jira query and are fetched only here, because only the
            // staff section reads them.
            final ScopeIssueStats scopeIssueStats = jiraService.getScopeIssueStats(user, folio);
            overviewEntry.staff = buildOverviewStaff(user, folio, matrix, scopeIssueStats, evaluationDate);
        }

        // Additional info
        if (overviewOptions.includeAdditionalInfo()) {
            overviewEntry.description = folio.getDescription();
            overviewEntry.portfolios = buildParentPortfolios(user, folio);
            overviewEntry.customFieldGroup = buildCustomFieldGroup(user, folio);
        }

        // Notes
        if (overviewOptions.includeNotes()) {
            overviewEntry.comments = buildCommentEntries(user, folio, CommentType.SUMMARY);
        }

        return overviewEntry;
    }


  /* SCHEDULE */

    @Override
    public FolioScheduleEntry buildSchedule(FolioUser user, Folio folio, FolioMatrix folioMatrix, FolioOverviewService.OverviewOptions overviewOptions) {
        // The resolver supplies the effort field's id and localized names, and is fetched even
        // when the progress part below is skipped.
        EarnedValueResolver resolver = earnedValueResolverProvider.getEarnedValueResolver(user, folio);

        FolioScheduleEntry schedule = new FolioScheduleEntry();

        if (overviewOptions.includeProgress()) {
            schedule.totalWorkingDays = folioMatrix.getTotalWorkingDays();
            schedule.completionRatio = folioMatrix.getCompletionIndex().getValue();
            schedule.effortFieldId = resolver.getFieldId();
            schedule.effortFieldName = resolver.getName(user.getI18n());
            schedule.effortFieldShortName = resolver.getShortName(user.getI18n());
            schedule.totalEffort = folioMatrix.getTotalScopeSize();
            schedule.remainingEffort = folioMatrix.getCurrentRemainingScope();
        }

        // Traffic lights add the completion estimate and the schedule indices derived from the
        // matrix.
        if (overviewOptions.includeTrafficLights()) {
            schedule.timeEstimateToCompletionDays = getTimeEstimateToCompletionDays(folioMatrix);
            schedule.indexes = FolioOverviewEntry.IndicesEntryBuilder.scheduleIndicesFor(folioMatrix).build();
        }

        // Remaining days are set whatever the options, so a schedule entry always carries at least
        // this value.
        schedule.remainingDays = folioMatrix.getRemainingDays();

        return schedule;
    }

    @Override
    protected ScheduleEntry buildScheduleForTimeline(IFolioStatus folioStatus) {
        // Timeline entries only need remaining days and the completion estimate, taken from any
        // IFolioStatus rather than a full matrix.
        ScheduleEntry scheduleEntry = new FolioScheduleEntry();
        scheduleEntry.remainingDays = folioStatus.getRemainingDays();
        scheduleEntry.timeEstimateToCompletionDays = getTimeEstimateToCompletionDays(folioStatus);
        return scheduleEntry;
    }


  /* FINANCIALS */

    @Override
    public FolioOverviewEntry.FinancialEntry buildCosts(FolioUser user, Folio folio, FolioMatrix folioMatrix, FolioOverviewService.OverviewOptions overviewOptions) {
        return buildCostsOrRevenues(user, folio, folioMatrix, overviewOptions, CostOrRevenue.COSTS);
    }

    @Override
    public FolioOverviewEntry.FinancialEntry buildRevenues(FolioUser user, Folio folio, FolioMatrix folioMatrix, FolioOverviewService.OverviewOptions overviewOptions) {
        // The revenue section is null for folios without revenue, regardless of the requested
        // options.
        if (folio.isWithRevenue()) {
            return buildCostsOrRevenues(user, folio, folioMatrix, overviewOptions, CostOrRevenue.REVENUES);
        } else {
            return null;
        }
    }

    private FolioOverviewEntry.FinancialEntry buildCostsOrRevenues(FolioUser user, Folio folio, FolioMatrix folioMatrix, FolioOverviewService.OverviewOptions overviewOptions, CostOrRevenue costOrRevenue) {
        // A null builder means the options asked for neither financials nor traffic lights, so no
        // section is produced even if a trend was requested.
        FolioOverviewEntry.FinancialEntryBuilder financialEntryBuilder = buildFinancials(user, folio, folioMatrix, costOrRevenue, overviewOptions);
        if (financialEntryBuilder == null) {
            return null;
        }

        // Trend series are layered onto the builder already set up by buildFinancials, so they
        // appear with either its full or its indices-only form.
        if (overviewOptions.includeFinancialsTrend()) {
            financialEntryBuilder = financialEntryBuilder
                    .withActualOverTime()
                    .withPlannedOverTime()
                    .withEarnedOverTime()
                    .withEstimatedCompletionDate();
        }

        return financialEntryBuilder.build();
    }


  /* STAFF */

    @Override
    public StaffEntry buildOverviewStaff(FolioUser user, Folio folio, FolioMatrix folioMatrix, ScopeIssueStats scopeIssueStats, LocalDate evaluationDate) {
        // The overview only needs counts, hours, capacity and wage. The detailed staff page adds
        // the rest in buildStaff.
        return buildStaffMinimal(user, folio, folioMatrix, scopeIssueStats, evaluationDate);
    }

    @Override
    public StaffSummaryEntry buildStaff(FolioUser user, Folio folio, FolioMatrix folioMatrix, ScopeIssueStats scopeIssueStats, LocalDate evaluationDate) {
        StaffEntry staff = buildStaffMinimal(user, folio, folioMatrix, scopeIssueStats, evaluationDate);
        staff.overhead = buildStaffOverhead(folio, folioMatrix, evaluationDate);
        // Missing total estimates are reported as zero, while the assigned estimate is passed
        // through as returned.
        staff.remainingEstimate = scopeIssueStats.getEstimates() != null ? scopeIssueStats.getEstimates() : BigDecimal.ZERO;
        staff.assignedRemainingEstimate = scopeIssueStats.getAssignedEstimates();

        // Planned effort covers the folio's future evaluation period from evaluationDate. An
        // invalid outcome is turned into zero, and its errors are dropped.
        ServiceOutcome<BigDecimal> plannedEffortFromTodayOutcome = planService.getPlannedEffort(user, folio, folio.getFutureEvaluationPeriod(evaluationDate));
        staff.plannedEffortFromToday = plannedEffortFromTodayOutcome.isValid() ? plannedEffortFromTodayOutcome.get() : BigDecimal.ZERO;
        staff.remainingPlannedEffort = getRemainingPlannedEffort(folioMatrix);

        staff.roles = buildStaffRoles(user, folioMatrix);

        // The three URLs open issue searches for assigned issues, unassigned issues (null
        // assignee) and the whole folio scope.
        staff.assignedUrl = jiraService.buildQueryStringForAssignedIssues(user, folio, true);
        staff.unassignedUrl = jiraService.buildQueryStringForAssignee(user, folio, null, true);
        staff.navigatorUrl = jiraService.buildQueryStringFor(user, folio, true);

        StaffSummaryEntry entry = new StaffSummaryEntry();
        entry.currency = buildCurrencyEntry(folio);
        entry.staff = staff;
        entry.comments = buildCommentEntries(user, folio, CommentType.STAFF);
        return entry;
    }

    @Override
    public TreeSet<PortfolioEntry> buildParentPortfolios(FolioUser user, Folio folio) {
        // A TreeSet ordered by PortfolioEntry.byNameComparator returns the portfolios sorted by
        // that comparator. Entries it ranks as equal collapse into a single entry.
        TreeSet<PortfolioEntry> portfolioEntries = new TreeSet<PortfolioEntry>(PortfolioEntry.byNameComparator);
        for (Portfolio portfolio : folio.getPortfolios()) {
            portfolioEntries.add(new PortfolioEntry(portfolio));
        }

        return portfolioEntries;
    }

    @Override
    public CustomFieldGroup buildCustomFieldGroup(FolioUser user, Folio folio) {
        List<CustomFieldEntry> customFieldEntries = Lists.newArrayList();
        // The default folio from the global configuration is passed with the folio to
        // getFolioCustomField.
        ServiceOutcome<Folio> defaultFolio = globalConfigurationService.getDefaultFolio(user);

        for (CustomFieldEntry customFieldEntry : folioFactory.getFolioCustomField(user, folio, defaultFolio.getReturnedValue())) {
            // Only fields flagged alwaysShow with a non-blank value are kept. Fields that are
            // null, empty or whitespace-only are dropped.
            if (customFieldEntry.alwaysShow() && customFieldEntry.value != null && !StringUtils.isBlank(customFieldEntry.value.value)) {
                customFieldEntries.add(customFieldEntry);
            }
        }

        // Null rather than an empty group is returned when nothing qualifies.
        if (!customFieldEntries.isEmpty()) {
            CustomFieldGroup customFieldGroup = new CustomFieldGroup();
            customFieldGroup.canEdit = user.canEdit(folio);
            customFieldGroup.customFields = customFieldEntries;
            return customFieldGroup;
        }

        return null;
    }


  /* COST AND REVENUES SUMMARY */

    @Override
    public CostSummaryEntry buildCostSummary(FolioUser user, Folio folio, FolioMatrix folioMatrix) {
        ExpenditureMatrix matrix = folioMatrix.getExpenditureMatrix(CostOrRevenue.COSTS);

        // With the default options, buildFinancials may still return null. The bare builder
        // fallback makes sure the summary's cost entry is never null.
        FolioOverviewEntry.FinancialEntryBuilder costEntry = buildFinancials(user, folio, folioMatrix, CostOrRevenue.COSTS, FolioOverviewService.OverviewOptions.defaultOverviewOptions());
        if (costEntry == null) {
            costEntry = FolioOverviewEntry.FinancialEntryBuilder.aFinancialEntryFor(folioMatrix, CostOrRevenue.COSTS);
        }

        costEntry = costEntry.withKnownFutureActual();

        // The tolerance note is added only for a strictly positive tolerance. Null or zero gives
        // no note.
        if (folioMatrix.getTolerance() != null && folioMatrix.getTolerance().compareTo(BigDecimal.ZERO) > 0) {

            CommonI18nHelper labels = getI18nHelper(user, folio);
            costEntry = costEntry.withNote(NoteEntry.aNote(labels.get(Labels.TOLERANCE, folioMatrix.getTolerance())));
        }

        CostSummaryEntry summary = new CostSummaryEntry();
        summary.currency = buildCurrencyEntry(folio);
        summary.costs = costEntry.build();
        // Unit costs, burn rates and the efficiency ratio come from both the cost expenditure
        // matrix and the folio matrix.
        summary.additionalInformation = buildCostSummaryAdditionalInfo(user, folio, folioMatrix, matrix);
        summary.comments = buildCommentEntries(user, folio, CommentType.COST);
        return summary;
    }

    @Override
    public RevenueSummaryEntry buildRevenueSummary(FolioUser user, Folio folio, FolioMatrix folioMatrix) {
        ExpenditureMatrix matrix = folioMatrix.getExpenditureMatrix(CostOrRevenue.REVENUES);

        RevenueSummaryEntry summary = new RevenueSummaryEntry();
        summary.currency = buildCurrencyEntry(folio);
        // The revenue summary shows costs as actual and known future actual only, built directly
        // without going through the options.
        summary.costs = FolioOverviewEntry.FinancialEntryBuilder.aFinancialEntryFor(folioMatrix, CostOrRevenue.COSTS).withActual().withKnownFutureActual().build();
        // Revenues are built like the cost summary's financial entry, including the fallback and
        // tolerance note.
        summary.revenues = buildRevenuSummary(user, folio, folioMatrix);
        // Profit here and in the overview is derived from the matrix alone.
        summary.profits = buildProfit(folioMatrix);
        summary.additionalInformation = buildRevenueSummaryAdditionalInfo(folioMatrix, matrix);
        summary.comments = buildCommentEntries(user, folio, CommentType.REVENUE);
        return summary;
    }

    @Override
    public FolioOverviewEntry.ScopeEntry buildScopeEntry(FolioUser user, Folio folio) {
        FolioOverviewEntry.ScopeEntry scope = new FolioOverviewEntry.ScopeEntry();

        scope.filterId = folio.getSavedFilterId();
        // The filter is looked up as the requesting user. A valid outcome is the condition for
        // computing queries and counts.
        ServiceOutcome<IssueFilter> folioSavedFilter = jiraService.getSavedFilter(user, folio.getSavedFilterId());

        if (folioSavedFilter.isValid()) {
            Query folioFilterQuery = JIRAServiceImpl.toSearchRequest(folioSavedFilter.get()).getQuery();
            scope.filterQuery = jiraService.getJqlString(folioFilterQuery);

            // First count the total number of issue in the Folio using the Folio Owner
            FolioUser userAsFolioOwner = user.impersonate(folioSavedFilter.get().getOwner());
            scope.issueCount = getTotalIssueCount(userAsFolioOwner, folio);

            // Remaining and completed queries are derived by the folio from the filter's query.
            // Each count is the size of the issue key list it returns.
            Query remainingIssuesQuery = folio.getRemainingIssuesQuery(folioFilterQuery);
            scope.remainingIssuesQuery = jiraService.getJqlString(remainingIssuesQuery);
            scope.remainingIssueCount = jiraService.getIssueKeysOfFilter(userAsFolioOwner, remainingIssuesQuery).size();

            Query completedIssuesQuery = folio.getCompletedIssuesQuery(folioFilterQuery);
            scope.completedIssuesQuery = jiraService.getJqlString(completedIssuesQuery);
            scope.completedIssueCount = jiraService.getIssueKeysOfFilter(userAsFolioOwner, completedIssuesQuery).size();
        } else {
            // If the filter is private and a webapp user accesses the entry, he will see an error
            IssueFilter privateSavedFilter = jiraService.getSavedFilter(folio.getSavedFilterId());
            scope.filterQuery = privateSavedFilter.getQuery();

            for (String errorMessage : ErrorCollectionUtils.allErrorMessagesOf(folioSavedFilter.getErrorCollection())) {
                scope.messages.add(user.getI18n().getText(errorMessage));
            }
        }

        return scope;
    }

    @Override
    public TimelineSummaryEntry buildTimelineSummary(FolioUser user, Folio folio, FolioMatrix folioMatrix, LocalDate evaluationDate) {
        // The folio argument is not used here, and the summary is built from the matrix and
        // evaluation date.
        return buildTimelineSummaryEntry(user, folioMatrix, evaluationDate);
    }


  /* HELPERS */

    protected CommonI18nHelper getI18nHelper(FolioUser user, Folio folio) {
        // A new helper is created on each call, combining the user, the folio and an amount format
        // built for that user.
        return new CommonI18nHelper(user, folio, amountFormatFactory.createAmountFormat(user));
    }

    /**
     * Mirrors the cost side of buildCostSummary for revenues: default options, a bare builder
     * fallback, known future actual and an optional tolerance note.
     */
    private FolioOverviewEntry.FinancialEntry buildRevenuSummary(FolioUser user, Folio folio, FolioMatrix folioMatrix) {
        FolioOverviewEntry.FinancialEntryBuilder revenues = buildFinancials(user, folio, folioMatrix, CostOrRevenue.REVENUES, FolioOverviewService.OverviewOptions.defaultOverviewOptions());
        if (revenues == null) {
            revenues = FolioOverviewEntry.FinancialEntryBuilder.aFinancialEntryFor(folioMatrix, CostOrRevenue.REVENUES);
        }

        revenues = revenues.withKnownFutureActual();

        if (folioMatrix.getTolerance() != null && folioMatrix.getTolerance().compareTo(BigDecimal.ZERO) > 0) {
            CommonI18nHelper labels = getI18nHelper(user, folio);
            revenues = revenues.withNote(NoteEntry.aNote(labels.get(Labels.TOLERANCE, folioMatrix.getTolerance())));
        }

        return revenues.build();
    }

    private CostSummaryEntry.AdditionalInformation buildCostSummaryAdditionalInfo(FolioUser user, Folio folio, FolioMatrix folioMatrix, ExpenditureMatrix matrix) {
        EarnedValueResolver resolver = earnedValueResolverProvider.getEarnedValueResolver(user, folio);

        CostSummaryEntry.AdditionalInformation additionalInformation = new CostSummaryEntry.AdditionalInformation();
        // The planned unit cost comes from the cost expenditure matrix, while the actual unit cost
        // is computed by the folio matrix for COSTS.
        additionalInformation.plannedUnitCost = matrix.getScopeUnitValue();
        additionalInformation.actualUnitCost = folioMatrix.getActualScopeUnitValue(CostOrRevenue.COSTS);

        additionalInformation.burnRate = matrix.getBurnRate();
        additionalInformation.plannedBurnRate = matrix.getPlannedBurnRate();

        // The efficiency ratio is only set when the folio's earned-value resolver supports
        // efficiency; otherwise it stays unset. It combines completed scope and time spent so far
        // with the folio's own tolerance.
        if (resolver.isEfficiencySupported()) {
            EfficiencyIndex efficiencyIndex = new EfficiencyIndex(folioMatrix.getCurrentCompletedScope(), folioMatrix.getCurrentTotalTimeSpent(), BigDecimal.valueOf(folio.getTolerance().doubleValue()));
            additionalInformation.efficiencyRatio = efficiencyIndex.getValue();
        }
        return additionalInformation;
    }

    private RevenueSummaryEntry.AdditionalInformation buildRevenueSummaryAdditionalInfo(FolioMatrix folioMatrix, ExpenditureMatrix matrix) {
        RevenueSummaryEntry.AdditionalInformation additionalInformation = new RevenueSummaryEntry.AdditionalInformation();
        additionalInformation.plannedUnitRevenue = matrix.getScopeUnitValue();
        additionalInformation.actualUnitRevenue = folioMatrix.getActualScopeUnitValue(CostOrRevenue.REVENUES);

        // Earn rates reuse the burn rate getters of the revenue expenditure matrix.
        additionalInformation.earnRate = matrix.getBurnRate();
        additionalInformation.plannedEarnRate = matrix.getPlannedBurnRate();
        return additionalInformation;
    }

    /**
     * Build the financial entry for {@link CostOrRevenue} using the given options.
     */
    private FolioOverviewEntry.FinancialEntryBuilder buildFinancials(FolioUser user, Folio folio, IFolioStatus folioMatrix, CostOrRevenue costOrRevenue, FolioOverviewService.OverviewOptions overviewOptions) {
        // Full financials include actual, planned, earned, the cost indices and the baseline note.
        // Traffic lights alone get only the indices. With neither flag set, null is returned.
        if (overviewOptions.includeFinancials()) {
            return FolioOverviewEntry.FinancialEntryBuilder.aFinancialEntryFor(folioMatrix, costOrRevenue)
                    .withActual()
                    .withPlanned()
                    .withEarned()
                    .withAllCostIndices()
                    .withNote(buildBaselineNoteEntry(user, folio, costOrRevenue));
        } else if (overviewOptions.includeTrafficLights()) {
            return FolioOverviewEntry.FinancialEntryBuilder.aFinancialEntryFor(folioMatrix, costOrRevenue)
                    .withAllCostIndices();
        }

        return null;
    }

    private NoteEntry buildBaselineNoteEntry(FolioUser user, Folio folio, CostOrRevenue costOrRevenue) {
        // The baseline is looked up under the planned collection type for costs or revenues. When
        // no current baseline exists the note is null.
        Maybe<Baseline> currentBaseline = baselineDao.getCurrentBaseline(folio.getId(), ExpenditureCollectionType.plannedExpenditureCollectionTypeFor(costOrRevenue));
        return currentBaseline.isDefined() ? createBaselineNote(user, currentBaseline.get()) : null;
    }

    private StaffEntry buildStaffMinimal(FolioUser user, Folio folio, FolioMatrix folioMatrix, ScopeIssueStats scopeIssueStats, LocalDate evaluationDate) {
        CommonI18nHelper labels = getI18nHelper(user, folio);

        // Each actual position is counted exactly once: active on evaluationDate, otherwise
        // inactive if assigned, otherwise unassigned. For example, three active positions, one
        // assigned but inactive and one unassigned give 3, 1 and 1.
        List<Position> positions = folioMatrix.getExpenditureMatrix(false).getActualPositions();
        final StaffEntry staff = new StaffEntry();
        for (Position position : positions) {
            if (position.isActiveOn(evaluationDate, folio)) {
                staff.activeCount++;
            } else {
                if (position.isAssigned()) {
                    staff.inactiveCount++;
                } else {
                    staff.unassignedCount++;
                }
            }
        }

        staff.workedHours = folioMatrix.getCurrentTotalTimeSpent();
        staff.remainingCapacity = folioMatrix.getRemainingCapacity();

        // When sensitive data is not visible to the user, the average wage is replaced by the BLUR
        // label and the entry is flagged so the view can hide related values.
        boolean sensibleDataVisible = positionDao.areSensibleDataVisible(user, folio);
        staff.averageWage = sensibleDataVisible ?
                labels.toAccountingMoney(folioMatrix.getAverageWageToDate(CostOrRevenue.COSTS)) :
                labels.get(Labels.BLUR);
        staff.hideSensibleData = !sensibleDataVisible;

        // The overloaded count comes from the matrix's staff capacity status, computed against the
        // scope issue stats.
        staff.overCapacityCount = folioMatrix.getStaffCapacityStatus(scopeIssueStats).getOverLoadedCount();

        // The team service's getJIRAParticipantLoggedWork result for ACTUAL fills the not-tracked
        // count and logged hours. Logged hours are scaled to two decimals, and an invalid outcome
        // leaves both fields unset.
        ServiceOutcome<TeamEntry> noTeamOutcome = teamService.getJIRAParticipantLoggedWork(user, folio, ExpenditureCollectionType.ACTUAL);
        if (noTeamOutcome.isValid()) {
            staff.notTrackedCount = noTeamOutcome.get().getTeamMemberCount();
            staff.notTrackedLoggedHours = MathUtils.scaled(noTeamOutcome.get().getTotalEffort(), 2);
        }

        return staff;
    }

    private int getTotalIssueCount(FolioUser user, Folio folio) {
        // The count is the number of issue keys the saved filter returns for the given user.
        return jiraService.getIssueKeysOfFilter(user, folio.getSavedFilterId()).size();
    }

    private StaffEntry.RolesEntry buildStaffRoles(FolioUser user, FolioMatrix folioMatrix) {
        TempoTeamRoles teamRoles = tempoTeamRoleService.getTempoTeamRoles(user);

        // Positions are grouped by team role id in separate maps for assigned and unassigned. The
        // first position of a role creates an entry with count 1, and each later one increments
        // it. For example, role 7 twice assigned and once unassigned gives an assigned entry of 2
        // and an unassigned entry of 1.
        List<Position> positions = folioMatrix.getExpenditureMatrix(false).getActualPositions();
        Map<Integer, StaffEntry.RoleEntry> assignedMemberRoles = new HashMap<Integer, StaffEntry.RoleEntry>();
        Map<Integer, StaffEntry.RoleEntry> unassignedMemberRoles = new HashMap<Integer, StaffEntry.RoleEntry>();
        for (Position position : positions) {
            Map<Integer, StaffEntry.RoleEntry> map = position.isAssigned() ? assignedMemberRoles : unassignedMemberRoles;
            StaffEntry.RoleEntry role = map.get(position.getTeamRoleId());
            if (role == null) {
                role = buildStaffRole(teamRoles, position);
                map.put(position.getTeamRoleId(), role);
            } else {
                role.count++;
            }
        }

        StaffEntry.RolesEntry entry = new StaffEntry.RolesEntry();
        // The result lists follow HashMap iteration order, not the order of the positions.
        entry.assigned = new ArrayList<StaffEntry.RoleEntry>(assignedMemberRoles.values());
        entry.unassigned = new ArrayList<StaffEntry.RoleEntry>(unassignedMemberRoles.values());
        return entry;
    }

    private StaffEntry.RoleEntry buildStaffRole(TempoTeamRoles teamRoles, Position position) {
        StaffEntry.RoleEntry role = new StaffEntry.RoleEntry();
        // The display name is resolved from the Tempo team roles by the position's team role id.
        role.name = teamRoles.getTeamRole(position.getTeamRoleId()).getName();
        role.count = 1;
        return role;
    }

    private StaffEntry.OverheadEntry buildStaffOverhead(Folio folio, FolioMatrix folioMatrix, LocalDate evaluationDate) {
        // Overhead is computed by EffortUtils from the past capacity of assigned positions and the
        // total time spent so far.
        BigDecimal overhead = EffortUtils.computeOverhead(getPastCapacity(folio, folioMatrix, evaluationDate), folioMatrix.getCurrentTotalTimeSpent());

        StaffEntry.OverheadEntry entry = new StaffEntry.OverheadEntry();
        entry.value = overhead;

        // Overhead statuses: 0 gives "success", 12.5 gives "current", exactly 20 gives "success",
        // 25 gives "error". Any nonzero value below 20, negatives included, gives "current".
        if (overhead.compareTo(BigDecimal.ZERO) != 0 && overhead.compareTo(STAFF_OVERHEAD_TOLERANCE) < 0) {
            entry.status = "current";
        } else if (overhead.compareTo(STAFF_OVERHEAD_TOLERANCE) > 0) {
            entry.status = "error";
        } else {
            entry.status = "success";
        }

        return entry;
    }

    private BigDecimal getPastCapacity(Folio folio, FolioMatrix folioMatrix, LocalDate evaluationDate) {
        List<Position> positions = folioMatrix.getExpenditureMatrix(false).getActualPositions();

        // The capacity window runs over the folio's period cut off at evaluationDate by until.
        Period period = folio.getPeriod().until(evaluationDate);

        BigDecimal capacities = BigDecimal.ZERO;
        for (Position position : positions) {
            // Only assigned positions contribute. Their capacity over the window is summed in
            // hours through MathUtils.add, starting from zero, so no assigned positions gives
            // zero.
            if (position.isAssigned()) {
                ResourceCapacity capacity = position.getCapacity(period, folio);
                capacities = MathUtils.add(capacities, capacity.inHours());
            }
        }

        return capacities;
    }

}
