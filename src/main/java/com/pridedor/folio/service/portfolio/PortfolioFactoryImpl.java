/*
 * Turns portfolio domain objects and a computed PortfolioStatus into the REST entries shown in
 * portfolio screens. These are a portfolio's header data, its permissions, and a steering
 * committee report. The report is assembled from four builders: summary, health indices, cost or
 * revenue financials, and a budget-versus-actual chart. PortfolioStatus supplies every amount,
 * index and time series. CommentService adds the comments made between the reference and
 * evaluation dates, and CommonI18nHelper turns keys and amounts into text for the requesting user.
 * Revenue sections are built only when the portfolio has revenue enabled.
 */
package com.pridedor.folio.service.portfolio;

import com.google.common.collect.Lists;
import com.pridedor.folio.currency.ao.CurrencyAOService;
import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.application.Mode;
import com.pridedor.folio.model.comment.CommentType;
import com.pridedor.folio.model.expense.Baseline;
import com.pridedor.folio.model.expense.BaselineDao;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.foliocustomfield.FolioCustomField;
import com.pridedor.folio.model.indexes.EACIndex;
import com.pridedor.folio.model.indexes.IndexType;
import com.pridedor.folio.model.indexes.ProfitabilityIndices;
import com.pridedor.folio.model.permission.PortfolioAdmin;
import com.pridedor.folio.model.portfolio.DynamicField;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.portfolio.PortfolioDao;
import com.pridedor.folio.model.portfolio.PortfolioDynamicCF;
import com.pridedor.folio.model.portfolio.PortfolioStatus;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.CommentService;
import com.pridedor.folio.service.api.GlobalConfigurationService;
import com.pridedor.folio.service.customfield.CustomFieldFactory;
import com.pridedor.folio.service.expense.ExpenditureFactory;
import com.pridedor.folio.service.folio.FolioFactory;
import com.pridedor.folio.service.formatting.AmountFormatFactory;
import com.pridedor.folio.service.i18n.labels.CommonI18nHelper;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.service.overview.AbstractOverviewFactory;
import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.folio.util.CurrencyUtils;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.web.rest.CurrencyEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.FolioConfigUserEntry;
import com.pridedor.folio.web.rest.folio.SavedFilterEntry;
import com.pridedor.folio.web.rest.folio.config.PermissionEntry;
import com.pridedor.folio.web.rest.folio.overview.AmountInfoEntry;
import com.pridedor.folio.web.rest.folio.overview.BvAChartEntry;
import com.pridedor.folio.web.rest.folio.overview.LinkContextEntry;
import com.pridedor.folio.web.rest.folio.overview.NoteEntry;
import com.pridedor.folio.web.rest.folio.overview.OverviewHealthIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.OverviewItemEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.CPIIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.CVIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.CompletionIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.EACIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.ETCIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.ProfitActualIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.ProfitEACFutureKnownIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.ProfitEACPerformanceIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.SPIIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.SVIndexEntry;
import com.pridedor.folio.web.rest.portfolio.PortfolioEntry;
import com.pridedor.folio.web.rest.portfolio.overview.FolioFinancialEntry;
import com.pridedor.folio.web.rest.portfolio.overview.FolioHealthEntry;
import com.pridedor.folio.web.rest.portfolio.overview.FolioSummaryEntry;
import com.pridedor.folio.web.rest.portfolio.overview.PortfolioFinancialEntry;
import com.pridedor.folio.web.rest.portfolio.overview.PortfolioHealthEntry;
import com.pridedor.folio.web.rest.portfolio.overview.PortfolioSteeringCommitteeReportEntry;
import com.pridedor.folio.web.rest.portfolio.overview.PortfolioSummaryEntry;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton whose state is only its injected collaborators, so one instance serves all
 * users and portfolios concurrently.
 */
@Service
public class PortfolioFactoryImpl extends AbstractOverviewFactory implements PortfolioFactory {

    @Autowired
    private ExpenditureFactory expenditureFactory;

    @Autowired
    FolioFactory folioFactory;

    @Autowired
    private CommentService commentService;

    @Autowired
    private CustomFieldFactory customFieldFactory;

    @Autowired
    private GlobalConfigurationService globalConfigurationService;

    /**
     * Looks up a folio's current baseline, so budget links in the financial table can open that
     * baseline rather than the live plan.
     */
    @Autowired
    private BaselineDao baselineDao;

    @Autowired
    private PortfolioDao portfolioDao;

    /**
     * Resolves ISO-style currency codes into currency objects for the portfolio header and for
     * exchange-rate descriptions of folios in a foreign currency.
     */
    @Autowired
    private CurrencyAOService currencyAoService;

    /**
     * Builds the per-user amount format that every CommonI18nHelper created here uses for
     * accounting amounts.
     */
    @Autowired
    private AmountFormatFactory amountFormatFactory;

    /**
     * Full entry for one portfolio: the basic fields, plus owner, currency, dates, flags, ranking
     * field, dynamic field values and the portfolios that contain this one.
     */
    @Override
    public PortfolioEntry buildPortfolioEntry(FolioUser user, Portfolio portfolio) {

        PortfolioEntry portfolioEntry = buildBasicPortfolioEntry(user, portfolio);
        portfolioEntry.description = portfolio.getDescription();
        portfolioEntry.owner = buildUserEntry(user, portfolio.getReporter());
        portfolioEntry.currency = CurrencyEntry.create(currencyAoService.getCurrency(portfolio.getCurrencyCode()));
        portfolioEntry.startDate = parse(portfolio.getStartDate());
        portfolioEntry.endDate = parse(portfolio.getEndDate());
        portfolioEntry.withRevenue = portfolio.isWithRevenue();
        portfolioEntry.withEarned = portfolio.isWithEarned();
        // True when the user could not edit the portfolio without being its owner, so the client
        // can warn before an owner change.
        portfolioEntry.warnBeforeEditingOwner = !user.canEditIfNotOwner(portfolio);
        portfolioEntry.status = portfolio.getStatus();
        // Names of folios that appear more than once in the portfolio, copied into the entry's own
        // list.
        portfolioEntry.duplicateFolios.addAll(portfolio.getDuplicateFolioNames());
        setRankingField(user, portfolio, portfolioEntry);

        // Only dynamic portfolios carry field filter values; for others customFieldValues keeps
        // whatever the entry defaults to.
        if (portfolio.isDynamic()) {
            portfolioEntry.customFieldValues = getPortfolioDynamicFieldEntries(user, portfolio);
        }

        // Parents are the portfolios that list this one as a child. They get only basic entries,
        // so building a nested portfolio never recurses up the hierarchy.
        List<Portfolio> parentPortfolios = portfolioDao.findByChildPortfolio(portfolio);
        for (Portfolio parentPortfolio : parentPortfolios) {
            portfolioEntry.portfolios.add(buildBasicPortfolioEntry(user, parentPortfolio));
        }

        return portfolioEntry;
    }

    /**
     * The ranking field is either the one stored on the portfolio or, when none is stored, the
     * global default from configuration.
     */
    private void setRankingField(FolioUser user, Portfolio portfolio, PortfolioEntry portfolioEntry) {
        if (portfolio.getRankingFieldId() != null) {
            CustomFieldEntry rankingField = new CustomFieldEntry();
            rankingField.id = portfolio.getRankingFieldId();
            rankingField.name = getFolioFieldName(user, portfolio.getRankingFieldId());
            // The entry carries a descending flag while the portfolio stores an ascending one, so
            // they are inverted: isAscOrder false gives descOrder true.
            rankingField.descOrder = !portfolio.isAscOrder();
            portfolioEntry.rankingField = rankingField;
        } else {
            portfolioEntry.rankingField = getDefaultRankingField(user);
        }
    }

    /**
     * Minimal entry used for lists and parent links: id, name, colour and whether this user may
     * edit it.
     */
    @Override
    public PortfolioEntry buildBasicPortfolioEntry(FolioUser user, Portfolio portfolio) {
        PortfolioEntry portfolioEntry = new PortfolioEntry();
        portfolioEntry.id = portfolio.getId();
        portfolioEntry.name = portfolio.getName();
        portfolioEntry.color = portfolio.getColor();
        portfolioEntry.canEdit = portfolio.isOpenForEditionBy(user);
        return portfolioEntry;
    }

    /**
     * Resolves each dynamic custom field stored on the portfolio into a CustomFieldEntry, with its
     * definition and the stored value converted for display. It returns an empty list, without
     * loading the default folio, when the portfolio has no dynamic fields.
     */
    @Override
    public List<CustomFieldEntry> getPortfolioDynamicFieldEntries(FolioUser user, Portfolio portfolio) {
        List<CustomFieldEntry> entries = Lists.newArrayList();
        List<PortfolioDynamicCF> dynamicCustomFields = portfolio.getDynamicCustomFields();
        if (dynamicCustomFields.isEmpty()) {
            return entries;
        }
        Folio defaultFolio = getDefaultFolio(user);
        for (PortfolioDynamicCF folioField : dynamicCustomFields) {
            Long fieldId = folioField.getFolioFieldId();
            // The stored folio field id is narrowed to int and tried first as a built-in
            // DynamicField. When that yields null, the id is looked up among the default folio's
            // custom fields instead.
            DynamicField dynamicField = DynamicField.instanceOf((int) fieldId.longValue());
            FolioCustomField customField = dynamicField != null ? dynamicField.toFolioCustomField(user.getI18n())
                    : defaultFolio.getFolioCustomField(fieldId.longValue());
            // A field whose definition can no longer be found is skipped, so the result can be
            // shorter than the stored list.
            if (customField != null) {
                CustomFieldEntry fieldEntry = new CustomFieldEntry();
                fieldEntry.id = customField.getId();
                fieldEntry.name = customField.getName();
                fieldEntry.style = customField.getFieldStyle();
                // Options are kept as one pipe-separated string and are split into an array for
                // the client.
                fieldEntry.options = CollectionUtils.pipeSeparatedStringToArray(customField.getOptions());
                fieldEntry.ranking = customField.isRanking();
                fieldEntry.required = customField.isRequired();
                // The stored raw value is converted according to the field's style, so each style
                // gets the format the client expects.
                fieldEntry.value = customFieldFactory.convertCustomFieldValue(user, customField.getStyle(),
                        folioField.getFolioFieldValue());
                entries.add(fieldEntry);
            }
        }
        return entries;
    }

    /**
     * Assembles the steering committee report for the status's portfolio between referenceDate and
     * evaluationDate. Summary, health, cost financials and the cost chart are always built; the
     * revenue financials and revenue chart are built only for portfolios with revenue enabled.
     */
    @Override
    public PortfolioSteeringCommitteeReportEntry buildPortfolioSteeringCommitteeReportEntry(FolioUser user,
            PortfolioStatus portfolioStatus,
            LocalDate evaluationDate,
            LocalDate referenceDate) {
        PortfolioSteeringCommitteeReportEntry portfolioSteeringCommitteeReport = new PortfolioSteeringCommitteeReportEntry();
        portfolioSteeringCommitteeReport.isRankingDefined = portfolioStatus.getPortfolio().isRankingDefined();
        portfolioSteeringCommitteeReport.portfolioId = portfolioStatus.getPortfolio().getId();
        portfolioSteeringCommitteeReport.summary = buildPortfolioOverviewSummaryEntry(user, portfolioStatus,
                evaluationDate, referenceDate);
        portfolioSteeringCommitteeReport.health = buildPortfolioOverviewHealthEntry(user, portfolioStatus,
                evaluationDate, referenceDate);
        portfolioSteeringCommitteeReport.costs = buildPortfolioOverviewCostsEntry(user, portfolioStatus, evaluationDate,
                referenceDate, CostOrRevenue.COSTS);
        portfolioSteeringCommitteeReport.bva = buildBvAChartEntry(user, portfolioStatus, evaluationDate, referenceDate,
                CostOrRevenue.COSTS);
        portfolioSteeringCommitteeReport.duplicateFolios = portfolioStatus.getPortfolio().getDuplicateFolioNames();
        // Without revenue, the revenues and bvaRevenue fields are left as the entry initialises
        // them.
        if (portfolioStatus.getPortfolio().isWithRevenue()) {
            portfolioSteeringCommitteeReport.revenues = buildPortfolioOverviewCostsEntry(user, portfolioStatus,
                    evaluationDate, referenceDate, CostOrRevenue.REVENUES);
            portfolioSteeringCommitteeReport.bvaRevenue = buildBvAChartEntry(user, portfolioStatus, evaluationDate,
                    referenceDate, CostOrRevenue.REVENUES);
        }
        return portfolioSteeringCommitteeReport;
    }

    /**
     * Lists every user holding write permission on the portfolio, plus whether the requesting user
     * may edit it.
     */
    @Override
    public PermissionEntry buildPermissionEntry(FolioUser user, Portfolio portfolio) {
        PermissionEntry permissionEntry = new PermissionEntry();
        permissionEntry.canEdit = portfolio.isOpenForEditionBy(user);
        for (PortfolioAdmin admin : portfolio.whoCanWrite()) {
            FolioConfigUserEntry folioConfigUserEntry = new FolioConfigUserEntry();
            folioConfigUserEntry.user = buildUserEntry(user, admin.getUserKey());
            // Portfolio admins have no per-user filter, so each gets the shared empty filter
            // entry.
            folioConfigUserEntry.filter = SavedFilterEntry.EMPTY;
            permissionEntry.admins.add(folioConfigUserEntry);
        }
        return permissionEntry;
    }

    /**
     * Builds the budget-versus-actual chart series for costs or revenues, cut off at the
     * evaluation date.
     */
    private BvAChartEntry buildBvAChartEntry(FolioUser user, PortfolioStatus portfolioStatus,
            LocalDate evaluationDate,
            LocalDate referenceDate,
            CostOrRevenue costOrRevenue) {
        Period period = portfolioStatus.getPortfolio().getPeriod();
        // Sets the period's end to the earlier of the evaluation date and the portfolio end. A
        // portfolio running to December evaluated in June is charted only up to June.
        period.changeEndDateTo(DateUtils.earliest(evaluationDate, period.end()));

        BvAChartEntry entry = new BvAChartEntry();
        // Revenue charts read BVA_REVENUE comments and cost charts read BVA comments, both limited
        // to the referenceDate to evaluationDate window.
        entry.commentEntries =
                commentService
                        .getCommentsBetween(user, portfolioStatus.getPortfolio(),
                                costOrRevenue == CostOrRevenue.REVENUES ? CommentType.BVA_REVENUE : CommentType.BVA,
                                referenceDate, evaluationDate).getReturnedValue();
        // Actual and planned weekly series are each turned into cost entries over the same clipped
        // period, so both series line up week by week.
        entry.actual =
                expenditureFactory
                        .buildCostEntriesForPeriod(portfolioStatus.getActualWeeklyCostOverTime(costOrRevenue), period);
        entry.planned =
                expenditureFactory
                        .buildCostEntriesForPeriod(portfolioStatus.getPlannedWeeklyCostOverTime(costOrRevenue), period);
        // The earned series exists only when at least one folio uses earned value; otherwise
        // entry.earned is left unset and withEarned is false.
        if (portfolioStatus.hasAtLeastOneEVMFolio()) {
            entry.earned =
                    expenditureFactory
                            .buildCostEntriesForPeriod(portfolioStatus.getEarnedWeeklyCostOverTime(costOrRevenue),
                                    period);
        }
        // Epoch milliseconds of the current day from TimeUtils.today().
        entry.evaluationDate = TimeUtils.today().toDate().getTime();
        entry.withEarned = portfolioStatus.hasAtLeastOneEVMFolio();
        return entry;
    }

    /**
     * Summary block: the full portfolio entry, summary comments, the completion index now and as
     * of the reference date, start and end info items, and one row per folio.
     */
    private PortfolioSummaryEntry buildPortfolioOverviewSummaryEntry(FolioUser user, PortfolioStatus portfolioStatus,
            LocalDate evaluationDate,
            LocalDate referenceDate) {
        Portfolio portfolio = portfolioStatus.getPortfolio();
        CommonI18nHelper labels = getI18nHelper(user, portfolio);
        PortfolioSummaryEntry summary = new PortfolioSummaryEntry();
        summary.portfolio = buildPortfolioEntry(user, portfolio);
        summary.commentEntries = commentService
                .getCommentsBetween(user, portfolio, CommentType.SUMMARY, referenceDate, evaluationDate)
                .getReturnedValue();
        summary.completionIndex =
                new CompletionIndexEntry(labels, portfolioStatus.getCompletionIndex(),
                        portfolioStatus.getCompletionIndexAsOf(referenceDate));
        // Start and end come from the portfolio's period, not from the raw start and end date
        // fields used in buildPortfolioEntry.
        summary.addItem(OverviewItemEntry.anInfoItem(parse(portfolio.getPeriod().start()),
                labels.get(Labels.START_DATE), labels.get(Labels.START_DATE_DESC)));
        summary.addItem(OverviewItemEntry.anInfoItem(parse(portfolio.getPeriod().end()), labels.get(Labels.END_DATE),
                labels.get(Labels.END_DATE_DESC)));

        // Computed once before the loop and used for every folio, both to flag each folio and to
        // list which of its children are duplicated.
        Set<IFolio> duplicateFolios = portfolio.getDuplicateFolios();
        for (IFolio folio : portfolio.getFolios()) {
            FolioSummaryEntry folioSummaryEntry = new FolioSummaryEntry();
            folioSummaryEntry.id = folio.getId();
            folioSummaryEntry.name = folio.getName();
            folioSummaryEntry.folioType = LinkContextEntry.FolioType.ofFolio(folio);
            folioSummaryEntry.owner = buildUserEntry(user, folio.getOwnerUserKey());
            folioSummaryEntry.start = parse(folio.getStartDate());
            folioSummaryEntry.end = parse(folio.getLastActiveDate());
            // Completion ratio rounded half-up to two decimals: 0.345 becomes 0.35 and 0.344
            // becomes 0.34.
            folioSummaryEntry.completionRatio = portfolioStatus.getCompletionRatioOf(folio).setScale(2,
                    BigDecimal.ROUND_HALF_UP);
            // The folio's completion weighted by its share in the portfolio, as computed by
            // PortfolioStatus; it is not rounded here.
            folioSummaryEntry.portfolioCompletionRatio = portfolioStatus.getWeightedCompletionFor(folio);
            folioSummaryEntry.isBehindSchedule = portfolioStatus.isBehindSchedule(folio);
            folioSummaryEntry.isOverBudget = portfolioStatus.isOverBudget(folio);
            // Status as of the evaluation date rather than the folio's current status.
            folioSummaryEntry.status = folio.getStatusOn(evaluationDate);
            folioSummaryEntry.closedDate = datePickerHelper.parseDateToString(folio.getClosedDate());
            folioSummaryEntry.isDuplicate = duplicateFolios.contains(folio);
            folioSummaryEntry.duplicateFolios.addAll(folio.findChildrenNamesIn(duplicateFolios));
            summary.addFolioSummary(folioSummaryEntry);
        }
        return summary;
    }

    /**
     * Label and amount helper for the portfolio with no cost or revenue context, used by the
     * summary and health blocks.
     */
    private CommonI18nHelper getI18nHelper(FolioUser user, Portfolio portfolio) {
        return new CommonI18nHelper(user, portfolio, amountFormatFactory.createAmountFormat(user));
    }

    /**
     * Variant bound to costs or revenues, used by the financial block so that labels and amounts
     * match the side being shown.
     */
    private CommonI18nHelper getI18nHelper(FolioUser user, Portfolio portfolio, CostOrRevenue costOrRevenue) {
        return new CommonI18nHelper(user, portfolio, costOrRevenue, amountFormatFactory.createAmountFormat(user));
    }

    /**
     * Health block: portfolio-level CPI/SPI (and CV/SV when there is no revenue), then one row per
     * earned-value folio with the same indices. Each index carries its current value and its value
     * at the reference date. With no earned-value folio, only tolerance, comments and
     * withEarned=false are filled.
     */
    private PortfolioHealthEntry buildPortfolioOverviewHealthEntry(FolioUser user,
            PortfolioStatus portfolioStatus,
            LocalDate evaluationDate,
            LocalDate referenceDate) {
        CommonI18nHelper labels = getI18nHelper(user, portfolioStatus.getPortfolio());
        PortfolioHealthEntry portfolioHealth = new PortfolioHealthEntry();
        portfolioHealth.tolerance = portfolioStatus.getTolerance();
        portfolioHealth.commentEntries = commentService
                .getCommentsBetween(user, portfolioStatus.getPortfolio(), CommentType.HEALTH, referenceDate,
                        evaluationDate).getReturnedValue();
        portfolioHealth.withEarned = portfolioStatus.hasAtLeastOneEVMFolio();
        if (portfolioStatus.hasAtLeastOneEVMFolio()) {
            CPIIndexEntry costCPI =
                    new CPIIndexEntry(labels, portfolioStatus.getCPIIndex(CostOrRevenue.COSTS),
                            portfolioStatus.getCPIIndexAt(CostOrRevenue.COSTS, referenceDate));
            SPIIndexEntry costSPI =
                    new SPIIndexEntry(labels, portfolioStatus.getSPIIndex(CostOrRevenue.COSTS),
                            portfolioStatus.getSPIIndexAt(CostOrRevenue.COSTS, referenceDate));

            // With revenue, each row pairs the cost and revenue version of one index. Without it,
            // cost CPI and SPI stand alone and cost CV and SV are added, giving four rows instead
            // of two.
            if (portfolioStatus.getPortfolio().isWithRevenue()) {
                CPIIndexEntry revenueCPI =
                        new CPIIndexEntry(labels, portfolioStatus.getCPIIndex(CostOrRevenue.REVENUES),
                                portfolioStatus.getCPIIndexAt(CostOrRevenue.REVENUES, referenceDate));
                SPIIndexEntry revenueSPI =
                        new SPIIndexEntry(labels, portfolioStatus.getSPIIndex(CostOrRevenue.REVENUES),
                                portfolioStatus.getSPIIndexAt(CostOrRevenue.REVENUES, referenceDate));
                portfolioHealth.addItem(OverviewHealthIndexEntry.buildHealthIndexEntry(costCPI, revenueCPI));
                portfolioHealth.addItem(OverviewHealthIndexEntry.buildHealthIndexEntry(costSPI, revenueSPI));
            } else {
                portfolioHealth.addItem(OverviewHealthIndexEntry.buildHealthIndexEntry(costCPI));
                portfolioHealth.addItem(OverviewHealthIndexEntry.buildHealthIndexEntry(costSPI));
                portfolioHealth
                        .addItem(OverviewHealthIndexEntry.buildHealthIndexEntry(
                                new CVIndexEntry(labels, portfolioStatus.getCVIndex(CostOrRevenue.COSTS),
                                        portfolioStatus.getCVIndexAt(CostOrRevenue.COSTS, referenceDate))));
                portfolioHealth.addItem(OverviewHealthIndexEntry.buildHealthIndexEntry(
                        new SVIndexEntry(labels, portfolioStatus.getSVIndex(CostOrRevenue.COSTS),
                                portfolioStatus.getSVIndexAt(CostOrRevenue.COSTS, referenceDate))));
            }

            // Running counter that numbers folios with a warning in iteration order: the first
            // warned folio gets 1 and the next gets 2. Folios without a warning get no number and
            // do not consume one.
            int folioInWarningIndex = 1;
            for (IFolio folio : portfolioStatus.getPortfolio().getFolios()) {
                // Folios that do not use earned value have no CPI/SPI to show and are left out of
                // the health table.
                if (folio.isWithEarned()) {
                    FolioHealthEntry folioHealth = new FolioHealthEntry();
                    folioHealth.id = folio.getId();
                    folioHealth.name = folio.getName();
                    folioHealth.folioType = LinkContextEntry.FolioType.ofFolio(folio);
                    folioHealth.addIndex(
                            new CPIIndexEntry(labels, portfolioStatus.getCPIIndex(folio, CostOrRevenue.COSTS),
                                    portfolioStatus.getCPIIndex(folio, CostOrRevenue.COSTS, referenceDate)));
                    folioHealth.addIndex(
                            new SPIIndexEntry(labels, portfolioStatus.getSPIIndex(folio, CostOrRevenue.COSTS),
                                    portfolioStatus.getSPIIndex(folio, CostOrRevenue.COSTS, referenceDate)));

                    // In a portfolio without revenue, every folio gets cost CV and SV. In a
                    // revenue portfolio only folios that have revenue add revenue CPI and SPI, and
                    // folios without revenue show just the cost pair.
                    if (!portfolioStatus.getPortfolio().isWithRevenue()) {
                        folioHealth.addIndex(
                                new CVIndexEntry(labels, portfolioStatus.getCVIndex(folio, CostOrRevenue.COSTS),
                                        portfolioStatus.getCVIndex(folio, CostOrRevenue.COSTS, referenceDate)));
                        folioHealth.addIndex(
                                new SVIndexEntry(labels, portfolioStatus.getSVIndex(folio, CostOrRevenue.COSTS),
                                        portfolioStatus.getSVIndex(folio, CostOrRevenue.COSTS, referenceDate)));
                    } else {
                        if (folio.isWithRevenue()) {
                            folioHealth.addIndex(
                                    new CPIIndexEntry(labels, portfolioStatus.getCPIIndex(folio, CostOrRevenue.REVENUES),
                                            portfolioStatus.getCPIIndex(folio, CostOrRevenue.REVENUES, referenceDate)));
                            folioHealth.addIndex(
                                    new SPIIndexEntry(labels, portfolioStatus.getSPIIndex(folio, CostOrRevenue.REVENUES),
                                            portfolioStatus.getSPIIndex(folio, CostOrRevenue.REVENUES, referenceDate)));
                        }
                    }
                    // Status is set before hasWarning is checked, since the warning number is
                    // assigned right after.
                    folioHealth.status = folio.getStatus();
                    if (folioHealth.hasWarning()) {
                        folioHealth.warningIndex = folioInWarningIndex++;
                    }
                    folioHealth.tolerance = folio.getTolerance();
                    // Folios without their own tolerance get no tolerance note.
                    if (folioHealth.tolerance != null) {
                        NoteEntry toleranceNote =
                                NoteEntry.aNote(labels.get(Labels.TOLERANCE, folioHealth.tolerance));
                        folioHealth.applyToleranceNote(toleranceNote);
                    }
                    portfolioHealth.addFolioHealth(folioHealth);
                }
            }
        }
        return portfolioHealth;
    }

    /**
     * Financial block for either costs or revenues. It shows portfolio-level amounts (actual,
     * total planned, balances, earned, burn rate), EAC/ETC indices, profit figures on the revenue
     * side, and one row per folio. The order of addItem, emptyCell and emptyLine calls sets the
     * order in which items and gaps are appended.
     */
    private PortfolioFinancialEntry buildPortfolioOverviewCostsEntry(FolioUser user,
            PortfolioStatus portfolioStatus,
            LocalDate evaluationDate,
            LocalDate referenceDate,
            CostOrRevenue costOrRevenue) {
        CommonI18nHelper labels = getI18nHelper(user, portfolioStatus.getPortfolio(), costOrRevenue);
        // Shown in a folio's earned-value cell when that folio does not use earned value.
        String na = labels.get(Labels.NA);

        BigDecimal plannedCostToDate = portfolioStatus.getCurrentPlannedCost(costOrRevenue);
        BigDecimal ac = portfolioStatus.getCurrentActualValue(costOrRevenue);
        // Budget at completion: the total planned amount for the whole portfolio, not just the
        // part planned up to date.
        BigDecimal bac = portfolioStatus.getTotalPlannedCost(costOrRevenue);
        BigDecimal burnRate = portfolioStatus.getBurnRate(costOrRevenue);
        EACIndex eacIndex = portfolioStatus.getEstimateAtCompletionIndex(costOrRevenue);
        // EAC as it stood at the reference date, shown beside the current EAC so the client can
        // compare the two.
        EACIndex refEacIndex = portfolioStatus.getTotalEstimateAtCompletionIndexOn(costOrRevenue, referenceDate);
        // EAC built from known future amounts. It has no reference-date counterpart, so its
        // entries below pass null for the earlier value.
        EACIndex eackIndex = portfolioStatus.getTotalKnownEACIndex(costOrRevenue);

        PortfolioFinancialEntry portfolioFinancial = new PortfolioFinancialEntry();
        portfolioFinancial.reserve = portfolioStatus.getReserve();
        portfolioFinancial.withEarned = portfolioStatus.hasAtLeastOneEVMFolio();
        portfolioFinancial.commentEntries =
                commentService
                        .getCommentsBetween(user, portfolioStatus.getPortfolio(),
                                costOrRevenue == CostOrRevenue.COSTS ? CommentType.COST : CommentType.REVENUE,
                                referenceDate, evaluationDate).getReturnedValue();

        portfolioFinancial.addItem(
                AmountInfoEntry.anAmountInfoItem(ac, labels.toAccountingAmount(ac), labels.get("ACTUAL"),
                        labels.get("PORTFOLIO_ACTUAL_DESC")));
        portfolioFinancial.emptyCell();

        portfolioFinancial.addItem(
                AmountInfoEntry.anAmountInfoItem(bac, labels.toAccountingAmount(bac), labels.get("PLANNED_TOTAL"),
                        labels.get("PORTFOLIO_PLANNED_TOTAL_DESC")));
        // Planned balance is total planned minus actual: a budget of 1000 with 400 spent shows
        // 600.
        portfolioFinancial.addItem(
                AmountInfoEntry.anAmountInfoItem(bac.subtract(ac), labels.toAccountingAmount(bac.subtract(ac)),
                        labels.get("PLANNED_BALANCE"), labels.get("PORTFOLIO_PLANNED_BALANCE_DESC")));

        portfolioFinancial.addItem(
                AmountInfoEntry.anAmountInfoItem(plannedCostToDate, labels.toAccountingAmount(plannedCostToDate),
                        labels.get("PLANNED"), labels.get("PORTFOLIO_PLANNED_DESC")));
        // To-date balance is planned-to-date minus actual: 500 planned so far with 400 spent shows
        // 100, and overspending gives a negative value.
        portfolioFinancial.addItem(
                AmountInfoEntry
                        .anAmountInfoItem(plannedCostToDate.subtract(ac),
                                labels.toAccountingAmount(plannedCostToDate.subtract(ac)),
                                labels.get("TO_DATE_BALANCE"), labels.get("PORTFOLIO_TO_DATE_BALANCE_DESC")));

        // Earned and earned balance appear only when at least one folio uses earned value.
        if (portfolioStatus.hasAtLeastOneEVMFolio()) {
            BigDecimal ev = portfolioStatus.getCurrentEarnedValue(costOrRevenue);
            BigDecimal evmBac = portfolioStatus.getTotalPlannedCostEvm(costOrRevenue);
            portfolioFinancial.addItem(
                    AmountInfoEntry.anAmountInfoItem(ev, labels.toAccountingAmount(ev), labels.get("EARNED"),
                            labels.get("PORTFOLIO_EARNED_DESC")));

            // Earned balance uses the BAC of the earned-value folios only: an EVM budget of 800
            // with 300 earned shows 500.
            portfolioFinancial.addItem(
                    AmountInfoEntry.anAmountInfoItem(evmBac.subtract(ev),
                            labels.toAccountingAmount(evmBac.subtract(ev)), labels.get("EARNED_BALANCE"),
                            labels.get("PORTFOLIO_EARNED_BALANCE_DESC")));
        }

        portfolioFinancial.emptyCell();

        portfolioFinancial.addItem(
                AmountInfoEntry.anAmountInfoItem(burnRate, labels.toAccountingAmount(burnRate),
                        labels.get("BURN_RATE"), labels.get("PORTFOLIO_BURN_RATE_DESC")));

        portfolioFinancial.emptyLine();

        portfolioFinancial.addItem(new EACIndexEntry(labels, eacIndex, refEacIndex));
        // ETC is derived from each EAC index, the current one and the one at the reference date,
        // so it stays consistent with the EAC row above it.
        portfolioFinancial.addItem(new ETCIndexEntry(labels,
                portfolioStatus.getTotalETC(costOrRevenue, eacIndex),
                portfolioStatus.getTotalETCAt(costOrRevenue, refEacIndex, referenceDate)));
        portfolioFinancial.addItem(new EACIndexEntry(labels, eackIndex, null));
        portfolioFinancial.addItem(new ETCIndexEntry(labels,
                portfolioStatus.getTotalKnownETC(costOrRevenue, eackIndex),
                null));
        // In the revenue view, profit figures follow the EAC/ETC rows.
        if (costOrRevenue == CostOrRevenue.REVENUES) {
            portfolioFinancial.emptyLine();
            ProfitabilityIndices indices = portfolioStatus.getProfitabilityIndices();
            // Planned profit is total planned revenue minus total planned cost: 1500 planned
            // revenue against 1000 planned cost gives 500.
            BigDecimal plannedProfit = bac.subtract(portfolioStatus.getTotalPlannedCost(CostOrRevenue.COSTS));
            portfolioFinancial.addItem(
                    AmountInfoEntry.anAmountInfoItem(plannedProfit, labels.toAccountingAmount(plannedProfit),
                            labels.get("PLANNED_PROFIT"), labels.get("PLANNED_PROFIT_DESC")));
            portfolioFinancial.addItem(new ProfitEACPerformanceIndexEntry(labels,
                            indices.getIndex(IndexType.EAC_PROFIT)));
            portfolioFinancial.addItem(new ProfitActualIndexEntry(labels, indices.getIndex(IndexType.CURRENT_PROFIT)));
            portfolioFinancial.addItem(new ProfitEACFutureKnownIndexEntry(labels,
                            indices.getIndex(IndexType.EACK_PROFIT)));
        }
        for (IFolio folio : portfolioStatus.getPortfolio().getFolios()) {
            // In the revenue view, folios without revenue get no row.
            if (costOrRevenue == CostOrRevenue.REVENUES && !folio.isWithRevenue()) {
                continue;
            }

            BigDecimal folioBac = portfolioStatus.getTotalPlannedCostOf(folio, costOrRevenue);
            BigDecimal folioPlannedCostToDate = portfolioStatus.getCurrentPlannedCost(folio, costOrRevenue);
            BigDecimal folioAc = portfolioStatus.getActualValueOf(folio, costOrRevenue);
            BigDecimal folioEv = portfolioStatus.getEarnedValueOf(folio, costOrRevenue);

            FolioFinancialEntry folioFinancial = new FolioFinancialEntry();
            folioFinancial.id = folio.getId();
            folioFinancial.name = folio.getName();
            folioFinancial.folioType = LinkContextEntry.FolioType.ofFolio(folio);
            folioFinancial.currencyCode = portfolioStatus.getCurrencyCode();
            folioFinancial.status = folio.getStatus();
            // An exchange-rate description is added only when the folio's currency differs from
            // the portfolio's, using today's rate between the two.
            if (!portfolioStatus.getCurrencyCode().equals(folio.getCurrencyCode())) {
                BigDecimal xRate = portfolioStatus.getCurrencyRatesFor(folio).forToday();
                folioFinancial.xRateDesc = CurrencyUtils.getXRateDesc(user.getI18n(),
                        currencyAoService.getCurrency(folio.getCurrencyCode()),
                        currencyAoService.getCurrency(portfolioStatus.getCurrencyCode()), xRate);
            }
            // The budget cell links to the folio's planned mode for this side, pinned to the
            // current baseline when one exists.
            LinkContextEntry budgetLinkContext =
                    LinkContextEntry.aLinkToFolio(folio).onMode(Mode.plannedModeKeyFor(costOrRevenue));
            Maybe<Baseline> currentBaseline =
                    baselineDao.getCurrentBaseline(folio.getId(),
                            ExpenditureCollectionType.plannedExpenditureCollectionTypeFor(costOrRevenue));
            if (currentBaseline.isDefined()) {
                budgetLinkContext = budgetLinkContext.onBaseline(currentBaseline.get());
            }

            folioFinancial.bac =
                    AmountInfoEntry.aLinkedAmountInfoItem(folioBac, labels.toAccountingAmount(folioBac), "",
                            budgetLinkContext, "");
            folioFinancial.pv =
                    AmountInfoEntry.anAmountInfoItem(folioPlannedCostToDate,
                            labels.toAccountingAmount(folioPlannedCostToDate), "", "");
            // The actual cell links to the folio's actual mode for the same side.
            folioFinancial.ac = AmountInfoEntry.aLinkedAmountInfoItem(folioAc, labels.toAccountingAmount(folioAc), "",
                    LinkContextEntry.aLinkToFolio(folio).onMode(Mode.actualModeKeyFor(costOrRevenue)), "");
            // Folios without earned value show the localized NA text instead of an amount.
            folioFinancial.ev =
                    folio.isWithEarned()
                            ? AmountInfoEntry.anAmountInfoItem(folioEv, labels.toAccountingAmount(folioEv), "", "")
                            : OverviewItemEntry.anInfoItem(na);

            // In the revenue view each folio also shows profit to date: actual revenue minus
            // actual cost, so 700 against 450 gives 250.
            if (costOrRevenue == CostOrRevenue.REVENUES) {
                BigDecimal profit = portfolioStatus.getActualValueOf(folio, CostOrRevenue.REVENUES)
                        .subtract(portfolioStatus.getActualValueOf(folio, CostOrRevenue.COSTS));
                folioFinancial.ptd = AmountInfoEntry.anAmountInfoItem(profit, labels.toAccountingAmount(profit), "",
                        "");
            }

            portfolioFinancial.addFolioFinancialEntry(folioFinancial);
        }
        return portfolioFinancial;
    }

    /**
     * Name of the field a portfolio ranks by. It returns null for a null id, a localized default
     * label for a negative id, and otherwise the default folio's field name, or null if that folio
     * has no such field.
     */
    private String getFolioFieldName(FolioUser user, Long id) {
        if (id == null) {
            return null;
        }
        if (id < 0) {
            return user.getI18n().getText("kt.folio.default");
        }
        FolioCustomField rankingField = getDefaultFolio(user).getFolioCustomField(id);
        return rankingField != null ? rankingField.getName() : null;
    }

    /**
     * Ranking field from global configuration, used when the portfolio stores none.
     */
    private CustomFieldEntry getDefaultRankingField(FolioUser user) {
        return globalConfigurationService.getDefaultRankingField(user).getReturnedValue();
    }

    /**
     * Default folio from global configuration. It serves as the source of custom field definitions
     * for ranking names and dynamic fields.
     */
    private Folio getDefaultFolio(FolioUser user) {
        return globalConfigurationService.getDefaultFolio(user).getReturnedValue();
    }

}
