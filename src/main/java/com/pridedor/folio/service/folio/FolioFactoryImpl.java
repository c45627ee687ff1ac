/*
 * Turns folio domain objects into the REST entries behind the folio screens: list rows, the edit
 * form, scope, accounting, permissions, working days, export format and custom-field groups. It
 * also turns an incoming request entry back into a field map for storage. Most builders read a
 * Folio together with the current FolioUser, compute per-user flags such as canEdit, and hand
 * sub-parts to injected collaborators for filters, custom-field values, schedule schemes, rate
 * tables, currencies and external teams. buildFolioEntry and buildFolioEditEntry both go through
 * fillFolioEntry, which in turn appends three custom-field groups built by buildCustomFieldGroup.
 * For folio-level custom fields, the field definitions come from a default folio while the values
 * come from the folio being shown.
 */
package com.pridedor.folio.service.folio;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.collect.Lists;
import com.pridedor.accounts.rates.api.RateTable;
import com.pridedor.core.holiday.api.HolidayScheme;
import com.pridedor.core.workload.api.WorkloadScheme;
import com.pridedor.folio.currency.ao.CurrencyAOService;
import com.pridedor.folio.model.CompletionRatioMethod;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioSeparator;
import com.pridedor.folio.model.FormatType;
import com.pridedor.folio.model.Nwd;
import com.pridedor.folio.model.Status;
import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.customfield.CustomFieldDao;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.expense.OTRule;
import com.pridedor.folio.model.expense.PositionDao;
import com.pridedor.folio.model.foliocustomfield.FolioCustomField;
import com.pridedor.folio.model.foliocustomfield.FolioCustomFieldDao;
import com.pridedor.folio.model.permission.FolioAdmin;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractFactory;
import com.pridedor.folio.service.ErrorCollectionUtils;
import com.pridedor.folio.service.api.EffortService;
import com.pridedor.folio.service.api.ExternalTeamService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.RateTableService;
import com.pridedor.folio.service.customfield.CustomFieldFactory;
import com.pridedor.folio.service.formatting.AmountFormatFactory;
import com.pridedor.folio.service.jira.collectors.earnedvalue.EarnedValueResolver;
import com.pridedor.folio.service.recurrence.CompleteRecurrenceFormat;
import com.pridedor.folio.service.schedule.ScheduleSchemeProvider;
import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.folio.util.EnumUtils;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.CurrencyEntry;
import com.pridedor.folio.web.rest.LocalizedEnumEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldGroup;
import com.pridedor.folio.web.rest.folio.FolioConfigUserEntry;
import com.pridedor.folio.web.rest.folio.FolioEntry;
import com.pridedor.folio.web.rest.folio.FolioListEntry;
import com.pridedor.folio.web.rest.folio.FolioRequestEntry;
import com.pridedor.folio.web.rest.folio.FolioResource;
import com.pridedor.folio.web.rest.folio.JIRACustomFieldEntry;
import com.pridedor.folio.web.rest.folio.config.FolioAccountingEntry;
import com.pridedor.folio.web.rest.folio.config.FolioEditEntry;
import com.pridedor.folio.web.rest.folio.config.FormatEntry;
import com.pridedor.folio.web.rest.folio.config.LinkedBoardEntry;
import com.pridedor.folio.web.rest.folio.config.NonWorkingDayEntry;
import com.pridedor.folio.web.rest.folio.config.OTRuleEditEntry;
import com.pridedor.folio.web.rest.folio.config.PermissionEntry;
import com.pridedor.folio.web.rest.folio.config.ScopeEntry;
import com.pridedor.folio.web.rest.folio.config.StatusEntry;
import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;
import com.pridedor.folio.web.rest.folio.overview.TotalEffortEntry;
import com.pridedor.folio.web.rest.folio.rate.RateTableEntry;
import com.pridedor.folio.web.rest.folio.team.ExternalTeamEntry;
import com.pridedor.folio.web.rest.portfolio.PortfolioEntry;
import com.pridedor.folio.web.rest.tempo.HolidaySchemeEntry;
import com.pridedor.folio.web.rest.tempo.WorkingDaysEntry;
import com.pridedor.folio.web.rest.tempo.WorkloadDayEntry;
import com.pridedor.folio.web.rest.tempo.WorkloadSchemeEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * A Spring singleton that writes no state of its own; datePickerHelper, jiraService and
 * buildUserEntry are used below without being declared here, so they come from the superclass
 * chain.
 */
@Service
public class FolioFactoryImpl extends AbstractFactory implements FolioFactory {

    @Autowired
    private FolioFilterFactory folioFilterFactory;

    @Autowired
    private CustomFieldFactory customFieldFactory;

    @Autowired
    private PositionDao positionDao;

    @Autowired
    private FolioUserService folioUserService;

    /**
     * Gives usage counts for folio-level (FOLIO type) custom fields in
     * buildFolioCustomFieldEntriesWithDefaultDisplay.
     */
    @Autowired
    private FolioCustomFieldDao folioCustomFieldDao;

    /**
     * Gives usage counts for the per-folio custom-field types (actual, revenue, team) in
     * buildCustomFieldGroup, counted per field id and type.
     */
    @Autowired
    private CustomFieldDao customFieldDao;

    @Autowired
    private ExternalTeamService externalTeamService;

    @Autowired
    private ScheduleSchemeProvider scheduleSchemeProvider;

    /**
     * Used only by fillFolioEntry, which asks it for the folio's resolver instead of taking one as
     * a parameter.
     */
    @Autowired
    private EarnedValueResolverProvider earnedValueResolverProvider;

    @Autowired
    private RateTableService rateTableService;

    @Autowired
    private CurrencyAOService currencyAOService;

    @Autowired
    private AmountFormatFactory amountFormatFactory;

    /**
     * Every boxed request value that may be null is replaced by a default before it reaches
     * Folio.createFieldsMap. Reserve, contingency and tolerance become 0.0, and most flags become
     * false, but withEarned defaults to true and the completion ratio method defaults to the
     * BASED_ON_EFFORT_ESTIMATE name. Workload and holiday schemes are reduced to their ids, and
     * dates are parsed from picker strings. One positional flag is always passed as the literal
     * false, whatever the request holds. For example, a request with reserve and withEarned null
     * yields reserve 0.0 and withEarned true.
     */
    @Override
    public Map<String, Object> createMap(FolioRequestEntry requestEntry, FolioUser user) {
        return Folio.createFieldsMap(
                requestEntry.name,
                requestEntry.reserve != null ? requestEntry.reserve.doubleValue() : 0d,
                requestEntry.contingency != null ? requestEntry.contingency.doubleValue() : 0d,
                requestEntry.tolerance != null ? requestEntry.tolerance.doubleValue() : 0d,
                requestEntry.currencyCode,
                requestEntry.budget,
                requestEntry.ownerUserKey,
                requestEntry.savedFilterId,
                requestEntry.rapidViewId,
                requestEntry.earnedFieldId,
                requestEntry.partialEVLabels,
                requestEntry.capitalizedIssuesLabels,
                datePickerHelper.parseToDate(requestEntry.startDate),
                datePickerHelper.parseToDate(requestEntry.endDate),
                datePickerHelper.parseToDate(requestEntry.closedDate),
                requestEntry.description,
                requestEntry.isSynchedWithJIRA != null ? requestEntry.isSynchedWithJIRA.booleanValue() : false,
                requestEntry.isApplyingUserRates != null ? requestEntry.isApplyingUserRates.booleanValue() : false,
                requestEntry.isSynchedWithTempo != null ? requestEntry.isSynchedWithTempo.booleanValue() : false,
                requestEntry.withRevenue != null ? requestEntry.withRevenue.booleanValue() : false,
                requestEntry.withEarned != null ? requestEntry.withEarned.booleanValue() : true,
                requestEntry.isCompletionBasedOnDays != null ? requestEntry.isCompletionBasedOnDays.booleanValue() : false,
                requestEntry.allProgressivelyEarned, requestEntry.taskProgressMethod,
                requestEntry.targetedUnits, requestEntry.workloadScheme != null ? requestEntry.workloadScheme.id : null,
                requestEntry.holidayScheme != null ? requestEntry.holidayScheme.id : null,
                requestEntry.isSynchedWithAccounts != null ? requestEntry.isSynchedWithAccounts.booleanValue() : false,
                requestEntry.priceTableId, false, requestEntry.customer, datePickerHelper.parseToDate(requestEntry.fiscalYear),
                requestEntry.completionRatioMethod != null ? requestEntry.completionRatioMethod : CompletionRatioMethod.BASED_ON_EFFORT_ESTIMATE.name()
        );
    }

    /**
     * Everything is filled by fillFolioEntry, so even this plain entry costs the external-team,
     * filter, currency and three custom-field-group lookups made there.
     */
    @Override
    public FolioEntry buildFolioEntry(FolioUser user, Folio folio) {
        FolioEntry folioEntry = new FolioEntry();

        fillFolioEntry(user, folio, folioEntry);

        return folioEntry;
    }

    /**
     * Copies only a subset of the folio into the request shape, with dates formatted back to
     * picker strings. Board id, scheme ids and the sync and rate flags are not set here. The
     * folio's rate table id lands in priceTableId, the same request field that createMap passes on
     * as the rate table.
     */
    @Override
    public FolioRequestEntry buildFolioRequestEntry(FolioUser user, Folio folio) {
        FolioRequestEntry requestEntry = new FolioRequestEntry();
        requestEntry.id = folio.getId();
        requestEntry.name = folio.getName();
        requestEntry.reserve = folio.getReserve();
        requestEntry.contingency = folio.getContingency();
        requestEntry.tolerance = folio.getTolerance();
        requestEntry.startDate = datePickerHelper.parseDateToString(folio.getStartDate());
        requestEntry.endDate = datePickerHelper.parseDateToString(folio.getEndDate());
        requestEntry.closedDate = datePickerHelper.parseDateToString(folio.getClosedDate());
        requestEntry.ownerUserKey = folio.getOwnerUserKey();
        requestEntry.description = folio.getDescription();
        requestEntry.savedFilterId = folio.getSavedFilterId();
        requestEntry.earnedFieldId = folio.getEarnedFieldId();
        requestEntry.partialEVLabels = folio.getProgressivelyEarnedLabels();
        requestEntry.capitalizedIssuesLabels = folio.getCapitalizedIssuesLabels();
        requestEntry.isCompletionBasedOnDays = folio.isCompletionBasedOnDays();
        requestEntry.withRevenue = folio.isWithRevenue();
        requestEntry.currencyCode = folio.getCurrencyCode();
        requestEntry.budget = folio.getBudget();
        requestEntry.targetedUnits = folio.getTargetedUnits();
        requestEntry.priceTableId = folio.getRateTableId();
        requestEntry.isHidingEmptyPortfolios = folio.isHidingEmptyPortfolios();

        return requestEntry;
    }

    /**
     * Combines the workload scheme entry, the holiday scheme entry and the folio's non-working
     * days. The days are listed in the order the folio returns them, each with its id and a
     * picker-formatted date.
     */
    @Override
    public WorkingDaysEntry buildFolioWorkingDaysEntry(FolioUser user, Folio folio) {
        WorkingDaysEntry folioWorkingDaysEntry = new WorkingDaysEntry();

        folioWorkingDaysEntry.folioId = folio.getId();
        folioWorkingDaysEntry.canEdit = folio.isOpenForEditionBy(user);
        folioWorkingDaysEntry.linkedBoardId = folio.getRapidViewId();
        folioWorkingDaysEntry.isSynchedWithJIRA = folio.isSynchedWithJIRA();
        folioWorkingDaysEntry.workloadScheme = buildWorkloadSchemeEntry(user, folio);
        folioWorkingDaysEntry.holidayScheme = buildHolidaySchemeEntry(folio);

        for (Nwd nwd : folio.getNonWorkingDays()) {
            folioWorkingDaysEntry.nwds.add(new NonWorkingDayEntry(nwd.getId(), datePickerHelper.parseDateToString(nwd.getDate())));
        }

        return folioWorkingDaysEntry;
    }

    /**
     * The entry is marked editable only for folios that are not linked. A scheme is looked up only
     * when the folio stores a scheme id, and the days themselves always come from the folio's
     * weekly schedule.
     */
    @Override
    public WorkloadSchemeEntry buildWorkloadSchemeEntry(FolioUser user, Folio folio) {
        WorkloadScheme workloadScheme = null;
        WorkloadSchemeEntry workloadSchemeEntry = new WorkloadSchemeEntry(!folio.isLinked());
        if (folio.getWorkloadSchemeId() != null) {
            workloadScheme = scheduleSchemeProvider.getWorkloadScheme(folio.getWorkloadSchemeId());
            workloadSchemeEntry.setWorkloadScheme(workloadScheme);
        }

        Map<Integer, WorkloadScheme.WorkloadSchemeDay> weeklySchedule = folio.getWeeklyScheduleAsWorkloadSchemeDays();
        for (Map.Entry<Integer, WorkloadScheme.WorkloadSchemeDay> entry : weeklySchedule.entrySet()) {
            Integer day = entry.getKey();
            WorkloadScheme.WorkloadSchemeDay workloadSchemeDay = entry.getValue();
            // Required seconds become hours through floating-point division by SECONDS_PER_HOUR,
            // so 27000 seconds is 7.5 when an hour is 3600 seconds. A single day is editable only
            // when no scheme applies and the folio is not linked.
            WorkloadDayEntry dayEntry = new WorkloadDayEntry(workloadSchemeDay.getId(), day,
                    (double) workloadSchemeDay.getRequiredSeconds() / EffortService.SECONDS_PER_HOUR.doubleValue(),
                    workloadScheme == null && !folio.isLinked());
            // Localizes the day name for this user; a new formatter is created for each day.
            dayEntry.name = new CompleteRecurrenceFormat(datePickerHelper, user).getDayName(day);
            // Sunday goes first unless the folio uses ISO weeks
            if (day.intValue() == 7 && !folio.isUsingIso8061()) {
                workloadSchemeEntry.weeklySchedule.add(0, dayEntry);
            } else {
                workloadSchemeEntry.weeklySchedule.add(dayEntry);
            }
        }

        return workloadSchemeEntry;
    }

    /**
     * Without a stored holiday scheme id, no lookup happens and the entry carries only the
     * editability flag, which is true when the folio is not linked.
     */
    @Override
    public HolidaySchemeEntry buildHolidaySchemeEntry(Folio folio) {
        HolidayScheme holidayScheme = null;
        HolidaySchemeEntry holidaySchemeEntry = new HolidaySchemeEntry(!folio.isLinked());
        if (folio.getHolidaySchemeId() != null) {
            holidayScheme = scheduleSchemeProvider.getHolidayScheme(folio.getHolidaySchemeId());
            holidaySchemeEntry.setHolidayScheme(holidayScheme);
        }

        return holidaySchemeEntry;
    }

    /**
     * Same as the basic list entry plus the revenue flag, which the basic variant leaves unset.
     */
    @Override
    public FolioListEntry buildFolioListEntry(FolioUser user, Folio folio, List<FolioCustomField> customFields) {
        FolioListEntry listEntry = buildBasicFolioListEntry(user, folio, customFields);
        listEntry.withRevenue = folio.isWithRevenue();

        return listEntry;
    }

    /**
     * Custom fields are first narrowed to those the user chose to display. Each value is looked up
     * by field id in the folio's value map and converted according to the field style. Portfolios
     * here are editable only when they are custom and the user may edit them, which is stricter
     * than the portfolio check in fillFolioEntry.
     */
    @Override
    public FolioListEntry buildBasicFolioListEntry(FolioUser user, Folio folio, List<FolioCustomField> customFields) {
        FolioListEntry listEntry = new FolioListEntry();

        listEntry.folio = folio;
        listEntry.id = folio.getId();
        listEntry.name = folio.getName();
        listEntry.isDeleted = folio.isDeleted();
        listEntry.startDate = datePickerHelper.parseDateToString(folio.getStartDate());
        listEntry.endDate = datePickerHelper.parseDateToString(folio.getEndDate());
        listEntry.closedDate = datePickerHelper.parseDateToString(folio.getClosedDate());
        listEntry.canEdit = user.canEdit(folio);
        listEntry.owner = buildUserEntry(user, folio.getOwnerUserKey());
        listEntry.filter = folioFilterFactory.buildSavedFilterEntry(user, folio.getSavedFilterId());
        listEntry.status = folio.getStatus();
        listEntry.currency = folio.getCurrencyCode();
        listEntry.budget = folio.getBudget();
        listEntry.customer = folio.getCustomer();

        // Only fields that pass the user's display filter get an entry, so fields the user hid are
        // absent rather than marked hidden.
        for (FolioCustomField customField : user.getCustomFieldsToDisplay(customFields)) {
            CustomFieldEntry entry = new CustomFieldEntry();

            entry.folioId = folio.getId();
            entry.id = customField.getId();
            entry.name = customField.getName();
            entry.style = customField.getFieldStyle();
            entry.options = CollectionUtils.pipeSeparatedStringToArray(customField.getOptions());
            entry.ranking = customField.isRanking();
            entry.required = customField.isRequired();
            // Forced to true because the loop already ran over the user's displayed fields only.
            entry.display = true;
            // A field with no stored value on this folio passes the map's result for a missing
            // key, which is null for standard Map types.
            entry.value = customFieldFactory.convertCustomFieldValue(
                    user, customField.getStyle(), folio.getCustomFieldValues().get(customField.getId())
            );

            listEntry.customFields.add(entry);
        }
        // Orders the entries by CustomFieldEntry's natural ordering, so the output order does not
        // depend on the input list.
        Collections.sort(listEntry.customFields);

        for (Portfolio portfolio : folio.getPortfolios()) {
            PortfolioEntry portfolioEntry = new PortfolioEntry();

            portfolioEntry.id = portfolio.getId();
            portfolioEntry.name = portfolio.getName();
            portfolioEntry.color = portfolio.getColor();
            portfolioEntry.canEdit = portfolio.isCustom() && portfolio.isOpenForEditionBy(user);

            listEntry.portfolios.add(portfolioEntry);
        }

        return listEntry;
    }

    /**
     * Pairs the source and clone by id and name so the caller can report the copy; no other fields
     * are copied.
     */
    @Override
    public FolioResource.FolioCopyResult buildCopyResult(FolioUser user, Folio source, Folio clone) {
        FolioResource.FolioCopyResult copyResult = new FolioResource.FolioCopyResult();
        copyResult.cloneId = clone.getId();
        copyResult.cloneName = clone.getName();
        copyResult.sourceId = source.getId();
        copyResult.sourceName = source.getName();

        return copyResult;
    }

    /**
     * Each string goes through the picker parser, and any that parse to null are dropped silently,
     * so one bad date shortens the list without failing. A null array throws a
     * NullPointerException in the for-each loop.
     */
    @Override
    public List<LocalDate> toNwdList(FolioUser user, String[] dates) {
        List<LocalDate> nwds = new ArrayList<LocalDate>();
        for (String sDate : dates) {
            LocalDate date = datePickerHelper.parseToDate(sDate);
            if (date != null) {
                nwds.add(date);
            }
        }

        return nwds;
    }

    /**
     * Starts from the shared fillFolioEntry data, then adds custom-field values whose definitions
     * come from defaultFolio. Linked-board details are added only for linked folios and stay unset
     * otherwise.
     */
    @Override
    public FolioEditEntry buildFolioEditEntry(FolioUser user, Folio folio, Folio defaultFolio, EarnedValueResolver earnedValueResolver) {
        FolioEditEntry folioEditEntry = new FolioEditEntry();

        fillFolioEntry(user, folio, folioEditEntry);
        folioEditEntry.folioCustomFieldValues = buildFolioCustomFieldValuesEntry(user, folio, defaultFolio);
        if (folio.isLinked()) {
            folioEditEntry.linkedBoard = LinkedBoardEntry.create(folio.getRapidViewId(), folio.getRapidViewName());
        }

        return folioEditEntry;
    }

    /**
     * Readers go into users and writers into admins. Each person is built by buildConfigUserEntry,
     * so each carries the saved filter as that person would see it, next to the current user's own
     * view in currentFilter.
     */
    @Override
    public PermissionEntry buildPermissionEntry(FolioUser user, Folio folio) {
        PermissionEntry permissionEntry = new PermissionEntry();
        permissionEntry.currentFilter = folioFilterFactory.buildSavedFilterEntry(user, folio.getSavedFilterId());
        permissionEntry.canEdit = user.canEdit(folio);

        for (FolioAdmin admin : folio.whoCanRead()) {
            permissionEntry.users.add(buildConfigUserEntry(user, folio, admin.getUserKey()));
        }

        for (FolioAdmin admin : folio.whoCanWrite()) {
            permissionEntry.admins.add(buildConfigUserEntry(user, folio, admin.getUserKey()));
        }

        return permissionEntry;
    }

    /**
     * Combines filter configuration, completion and earned-value settings, the earned field and
     * the tracked statuses into the scope tab.
     */
    @Override
    public ScopeEntry buildScopeEntry(FolioUser user, Folio folio, EarnedValueResolver earnedValueResolver) {
        ScopeEntry scopeEntry = new ScopeEntry();

        scopeEntry.filterConfig = folioFilterFactory.buildFolioFilterEntry(user, folio);
        scopeEntry.totalEffort = new TotalEffortEntry(folio.getTargetedUnits());
        scopeEntry.isCompletionBasedOnDays = folio.isCompletionBasedOnDays();
        scopeEntry.completionRatioMethod = folio.getCompletionRatioMethod().name();
        scopeEntry.withEarned = folio.isWithEarned();
        scopeEntry.canEdit = folio.isOpenForEditionBy(user);
        // canEditRule copies canEdit before the linked-board check further down, which may force
        // it back to false while canEdit keeps its value.
        scopeEntry.canEditRule = scopeEntry.canEdit;
        scopeEntry.earnedField = buildEarnedValuedEntry(user, earnedValueResolver);
        scopeEntry.allProgressivelyEarned = folio.isAllProgressivelyEarned();
        scopeEntry.taskProgressMethod = EnumUtils.nullSafeStringValue(folio.getTaskProgressMethod());
        scopeEntry.progressivelyEarnedLabels = folio.getProgressivelyEarnedLabels();

        scopeEntry.statuses = Lists.newArrayList();
        for (Status status : folio.getStatuses()) {
            // A status id that Jira no longer resolves is shown with the localized unknown label
            // instead of failing the whole entry.
            com.atlassian.jira.issue.status.Status jiraStatus = jiraService.getStatus(status.getStatusId());
            String statusName = jiraStatus == null ? user.getI18n().getText("kt.folio.status.unknown") : jiraStatus.getName();
            scopeEntry.statuses.add(new StatusEntry(status.getId(), status.getStatusId(), statusName));
        }

        // For linked folios the rule stays read-only even when the user may edit the folio.
        if (folio.isLinked()) {
            scopeEntry.linkedBoard = LinkedBoardEntry.create(folio.getRapidViewId(), folio.getRapidViewName());
            scopeEntry.canEditRule = false;
        }

        return scopeEntry;
    }

    @Override
    public FolioAccountingEntry buildAccountingEntry(FolioUser user, Folio folio) {
        FolioAccountingEntry folioAccountingEntry = new FolioAccountingEntry();

        folioAccountingEntry.folioId = folio.getId();
        folioAccountingEntry.reserve = folio.getReserve();
        folioAccountingEntry.contingency = folio.getContingency();
        folioAccountingEntry.tolerance = folio.getTolerance();
        folioAccountingEntry.canEdit = folio.isOpenForEditionBy(user);
        // The currency is looked up by the folio's code and wrapped, the same way fillFolioEntry
        // does it.
        folioAccountingEntry.currency = CurrencyEntry.create(currencyAOService.getCurrency(folio.getCurrencyCode()));
        folioAccountingEntry.capitalizedIssuesLabels = folio.getCapitalizedIssuesLabels();
        folioAccountingEntry.withRevenue = folio.isWithRevenue();
        folioAccountingEntry.isSynchedWithTempo = folio.isSynchedWithTempo();
        folioAccountingEntry.isApplyingUserRates = folio.isApplyingUserRates();
        folioAccountingEntry.isSynchedWithAccounts = folio.isSynchedWithAccounts();
        folioAccountingEntry.priceTable = buildRateTableEntry(user, folio);
        // Fiscal year is exposed only on the default configuration folio; other folios leave it
        // unset.
        if (folio.isDefaultConfig()) {
            folioAccountingEntry.fiscalYear = datePickerHelper.parseDateToString(folio.getFiscalYear());
        }
        return folioAccountingEntry;
    }

    /**
     * The id is always the folio's own rate table id, even when the name shown is the default
     * table's. If the lookup is valid and returns a table, its name is used. If it is invalid, the
     * first error message becomes the warning and the default table is tried. If it is valid but
     * empty, the default is tried with no warning yet. When the default is also missing, the
     * warning is replaced by the localized not-found text and the name stays unset.
     */
    private RateTableEntry buildRateTableEntry(FolioUser user, Folio folio) {
        RateTableEntry rateTableEntry = new RateTableEntry();
        ServiceOutcome<RateTable> priceRateTable = rateTableService.getPriceRateTable(user, folio.getRateTableId());
        rateTableEntry.id = folio.getRateTableId();
        if (priceRateTable.isValid() && priceRateTable.get() != null) {
            rateTableEntry.name = priceRateTable.get().getName();
        } else {
            if (!priceRateTable.isValid()) {
                // getOrNull leaves the warning null when the error collection holds no message.
                rateTableEntry.warning = ErrorCollectionUtils.getFirstErrorMessage(priceRateTable.getErrorCollection()).getOrNull();
            }
            // fall back to the default price table
            ServiceOutcome<RateTable> defaultPriceRateTable = rateTableService.getDefaultPriceRateTable();
            if (defaultPriceRateTable.isValid() && defaultPriceRateTable.get() != null) {
                rateTableEntry.name = defaultPriceRateTable.get().getName();
            } else {
                rateTableEntry.warning = user.getI18n().getText("kt.folio.error.default.price.table.not.found");
            }
        }
        return rateTableEntry;
    }

    /**
     * With no resolver, the entry uses the pseudo field id "-1" and the localized none label, so
     * the client always receives a field entry.
     */
    @Override
    public JIRACustomFieldEntry buildEarnedValuedEntry(FolioUser user, EarnedValueResolver resolver) {
        return resolver == null
                ? JIRACustomFieldEntry.jiraField("-1", user.getI18n().getText("kt.folio.none"))
                : JIRACustomFieldEntry.jiraField(resolver.getFieldId(), resolver.getName(user.getI18n()));
    }

    /**
     * The description is a localized sentence built from the regular hours, the localized
     * frequency definition and the coefficient. positionCount is taken from the caller and not
     * computed here.
     */
    @Override
    public OTRuleEditEntry buildOvertimeRuleEntry(FolioUser user, Folio folio, OTRule otRule, int positionCount) {
        OTRuleEditEntry entry = new OTRuleEditEntry();
        entry.id = otRule.getId();
        entry.canEdit = folio.isOpenForEditionBy(user);
        entry.name = otRule.getName();

        // The frequency text key is the frequency's own key with ".definition" appended.
        String frequency = user.getI18n().getText(otRule.getFrequency().getKey() + ".definition");
        entry.description = user.getI18n().getText("kt.folio.ot.rule.definition",
                otRule.getRegularHours(), frequency, otRule.getCoefficient());

        entry.regularHours = otRule.getRegularHours();
        entry.coefficient = otRule.getCoefficient();
        entry.frequency = LocalizedEnumEntry.create(otRule.getFrequency(), user.getI18n());
        entry.count = positionCount;

        return entry;
    }

    /**
     * Export separators are stored as symbols and mapped back through FolioSeparator to get their
     * localized display labels. The type is always EXPORT.
     */
    @Override
    public FormatEntry buildFormatEntry(FolioUser user, Folio folio) {
        I18n i18n = user.getI18n();

        FormatEntry entry = new FormatEntry();
        entry.folioId = folio.getId();
        entry.canEdit = folio.isOpenForEditionBy(user);
        entry.dateFormat = folio.getExportDateFormat();
        entry.grouping = folio.getExportGroupingSeparator();
        entry.decimal = folio.getExportDecimalSeparator();
        entry.groupingDisplay = i18n.getText(FolioSeparator.getBySymbol(entry.grouping).getKey());
        entry.decimalDisplay = i18n.getText(FolioSeparator.getBySymbol(entry.decimal).getKey());
        entry.type = FormatType.EXPORT;

        return entry;
    }

    /**
     * Wraps getFolioCustomField with the folio's edit permission for the user.
     */
    @Override
    public CustomFieldGroup buildFolioCustomFieldValuesEntry(FolioUser user, Folio folio, Folio defaultFolio) {
        CustomFieldGroup entry = new CustomFieldGroup();
        entry.canEdit = folio.isOpenForEditionBy(user);
        entry.customFields = getFolioCustomField(user, folio, defaultFolio);

        return entry;
    }

    /**
     * Definitions come from defaultFolio's folio-level fields, so every folio lists the same
     * fields. Values come from this folio's map, keyed by field id. Unlike the list entry, the
     * field's own display flag is kept instead of being forced to true, and the result is sorted
     * by natural ordering.
     */
    @Override
    public List<CustomFieldEntry> getFolioCustomField(FolioUser user, Folio folio, Folio defaultFolio) {
        List<CustomFieldEntry> values = Lists.newArrayList();

        for (FolioCustomField customField : defaultFolio.getFolioCustomFields()) {
            CustomFieldEntry entry = new CustomFieldEntry();

            entry.folioId = folio.getId();
            entry.id = customField.getId();
            entry.name = customField.getName();
            entry.style = customField.getFieldStyle();
            entry.options = CollectionUtils.pipeSeparatedStringToArray(customField.getOptions());
            entry.ranking = customField.isRanking();
            entry.required = customField.isRequired();
            entry.display = customField.isDisplay();
            entry.value = customFieldFactory.convertCustomFieldValue(
                    user, customField.getStyle(), folio.getCustomFieldValues().get(customField.getId())
            );

            values.add(entry);
        }
        Collections.sort(values);

        return values;
    }

    /**
     * The FOLIO type is global: folioId is set to -1, only folio super admins may edit, and usage
     * counts come from folioCustomFieldDao. The other types list this folio's own fields of that
     * type, with edit rights from the folio and usage counts from customFieldDao per field and
     * type. Both branches are sorted together at the end.
     */
    @Override
    public CustomFieldGroup buildCustomFieldGroup(FolioUser user, Folio folio, CustomFieldType type) {
        CustomFieldGroup entries = new CustomFieldGroup();
        entries.title = user.getI18n().getText(type.getKey());
        entries.desc = user.getI18n().getText(type.getDesc());
        entries.type = type.toString();

        if (type == CustomFieldType.FOLIO) {
            entries.folioId = -1L;
            entries.canEdit = user.isFolioSuperAdmin();
            entries.customFields.addAll(buildFolioCustomFieldEntriesWithDefaultDisplay(folio.getFolioCustomFields()));
        } else {
            entries.folioId = folio.getId();
            entries.canEdit = folio.isOpenForEditionBy(user);

            for (CustomField customField : folio.getCustomFields(type)) {
                CustomFieldEntry entry = new CustomFieldEntry();

                entry.id = customField.getId();
                entry.folioId = folio.getId();
                entry.name = customField.getName();
                entry.style = customField.getFieldStyle();
                entry.options = CollectionUtils.pipeSeparatedStringToArray(customField.getOptions());
                entry.type = customField.getType();
                entry.required = customField.isRequired();
                entry.count = customFieldDao.countUsage(customField.getId(), type);

                entries.customFields.add(entry);
            }
        }
        Collections.sort(entries.customFields);

        return entries;
    }

    @Override
    public List<CustomFieldEntry> buildDisplayedFolioCustomFieldEntries(FolioUser user, Folio defaultFolio) {
        List<CustomFieldEntry> values = Lists.newArrayList();
        // The user's column choice may be null; in that case only each field's own display flag
        // decides.
        List<Long> asColumn = user.getColumnDisplayIds();
        for (FolioCustomField customField : user.getCustomFieldsToDisplay(defaultFolio.getFolioCustomFields())) {
            // A field is included if the user picked it as a column or it is displayed by default.
            // With column ids [5], field 5 is shown even if its default flag is off, and field 7
            // is shown only if its flag is on.
            if ((asColumn != null && asColumn.contains(customField.getId())) || customField.isDisplay()) {
                CustomFieldEntry entry = new CustomFieldEntry();
                entry.id = customField.getId();
                entry.name = customField.getName();
                entry.style = customField.getFieldStyle();
                entry.display = true;
                values.add(entry);
            }
        }
        Collections.sort(values);
        return values;
    }

    /**
     * When the user has column ids, they replace each field's default display flag. With ids [5]
     * and fields 5 and 7 both displayed by default, 5 stays true and 7 becomes false. When the ids
     * are null, the defaults are kept.
     */
    @Override
    public CustomFieldGroup buildFolioCustomFieldGroupWithUserDisplay(FolioUser user, Folio defaultFolio) {
        CustomFieldGroup entries = new CustomFieldGroup();
        entries.folioId = -1L;
        entries.type = CustomFieldType.FOLIO.toString();
        entries.canEdit = user.isFolioSuperAdmin();
        entries.title = user.getI18n().getText(CustomFieldType.FOLIO.getKey());
        entries.desc = user.getI18n().getText((CustomFieldType.FOLIO.getDesc()));
        List<CustomFieldEntry> customFieldEntries = buildFolioCustomFieldEntriesWithDefaultDisplay(defaultFolio.getFolioCustomFields());
        List<Long> displayableIds = user.getColumnDisplayIds();
        if (displayableIds != null) {
            for (CustomFieldEntry entry : customFieldEntries) {
                entry.display = displayableIds.contains(entry.id);
            }
        }
        entries.customFields.addAll(customFieldEntries);

        Collections.sort(entries.customFields);

        return entries;
    }

    /**
     * Issues one usage-count query per field, so the cost grows with the number of folio-level
     * fields. Every entry is typed FOLIO.
     */
    @Override
    public List<CustomFieldEntry> buildFolioCustomFieldEntriesWithDefaultDisplay(List<FolioCustomField> customFields) {
        List<CustomFieldEntry> customFieldEntries = Lists.newArrayList();
        for (FolioCustomField customField : customFields) {
            CustomFieldEntry entry = new CustomFieldEntry();
            entry.id = customField.getId();
            entry.name = customField.getName();
            entry.style = customField.getFieldStyle();
            entry.options = CollectionUtils.pipeSeparatedStringToArray(customField.getOptions());
            entry.count = folioCustomFieldDao.countUsage(customField.getId());
            entry.ranking = customField.isRanking();
            entry.descOrder = customField.isDescendant();
            entry.display = customField.isDisplay();
            entry.required = customField.isRequired();
            entry.type = CustomFieldType.FOLIO;

            customFieldEntries.add(entry);
        }

        return customFieldEntries;
    }

    /**
     * Shared filler for FolioEntry and its edit subclass. canChangeStatus follows the same canEdit
     * check, and warnBeforeEditingOwner is the negation of canEditIfNotOwner. daysPerWeek is the
     * number of week days the folio reports. External teams are fetched at NORMAL detail.
     */
    public void fillFolioEntry(FolioUser user, Folio folio, FolioEntry entry) {
        entry.id = folio.getId();
        entry.name = folio.getName();
        entry.withRevenue = folio.isWithRevenue();
        entry.withEarned = folio.isWithEarned();
        entry.startDate = datePickerHelper.parseDateToString(folio.getStartDate());
        entry.endDate = datePickerHelper.parseDateToString(folio.getEndDate());
        entry.closedDate = datePickerHelper.parseDateToString(folio.getClosedDate());
        entry.canEdit = user.canEdit(folio);
        entry.canManageRates = user.canManageRates();
        entry.canChangeStatus = user.canEdit(folio);
        entry.owner = buildUserEntry(user, folio.getOwnerUserKey());
        entry.warnBeforeEditingOwner = !user.canEditIfNotOwner(folio);
        entry.currency = CurrencyEntry.create(currencyAOService.getCurrency(folio.getCurrencyCode()));
        entry.budget = folio.getBudget();
        entry.description = folio.getDescription();
        entry.status = folio.getStatus();
        entry.isSynchedWithJIRA = folio.isSynchedWithJIRA();
        entry.isUsingIso8061 = folio.isUsingIso8061();
        entry.isApplyingUserRates = folio.isApplyingUserRates();
        entry.rateTableId = folio.getRateTableId();
        entry.isSynchedWithTempo = folio.isSynchedWithTempo();
        entry.isSynchedWithAccounts = folio.isSynchedWithAccounts();
        entry.isCompletionBasedOnDays = folio.isCompletionBasedOnDays();
        entry.completionRatioMethod = folio.getCompletionRatioMethod().name();
        entry.daysPerWeek = folio.getWeekDays().size();
        entry.importExportFormats = ImportExportFormatEntry.create(folio.getExportFormat());
        entry.externalTeams = externalTeamService.getTempoTeams(
                user, folio, ExternalTeamEntry.DetailLevel.NORMAL
        );
        entry.currentFilter = folioFilterFactory.buildSavedFilterEntry(user, folio.getSavedFilterId());
        entry.customer = folio.getCustomer();

        // The resolver comes from the provider here; its field id, long name and short name are
        // all read from it.
        EarnedValueResolver earnedValueResolver = earnedValueResolverProvider.getEarnedValueResolver(user, folio);
        entry.effortFieldId = earnedValueResolver.getFieldId();
        entry.effortFieldName = earnedValueResolver.getName(user.getI18n());
        entry.effortFieldShortName = earnedValueResolver.getShortName(user.getI18n());

        for (Portfolio portfolio : folio.getPortfolios()) {
            PortfolioEntry portfolioEntry = new PortfolioEntry();
            portfolioEntry.id = portfolio.getId();
            portfolioEntry.name = portfolio.getName();
            portfolioEntry.color = portfolio.getColor();
            // Unlike buildBasicFolioListEntry, this check does not require the portfolio to be
            // custom.
            portfolioEntry.canEdit = portfolio.isOpenForEditionBy(user);

            entry.portfolios.add(portfolioEntry);
        }

        // Appends the three per-folio groups in a fixed order: actual, revenue, team. Each goes
        // through the non-FOLIO branch of buildCustomFieldGroup.
        entry.customFieldGroups.add(buildCustomFieldGroup(user, folio, CustomFieldType.ACTUAL));
        entry.customFieldGroups.add(buildCustomFieldGroup(user, folio, CustomFieldType.REVENUE));
        entry.customFieldGroups.add(buildCustomFieldGroup(user, folio, CustomFieldType.TEAM));
    }

    /**
     * The display entry is built as the logged-in user sees the target user. The saved filter is
     * built as the target user would see it, and only when that user key resolves to a FolioUser;
     * otherwise the filter stays unset.
     */
    private FolioConfigUserEntry buildConfigUserEntry(FolioUser loggedInUser, Folio folio, String userKey) {
        FolioConfigUserEntry folioConfigUserEntry = new FolioConfigUserEntry();
        folioConfigUserEntry.user = buildUserEntry(loggedInUser, userKey);
        FolioUser userForKey = folioUserService.getFolioUser(userKey);
        if (userForKey != null) {
            folioConfigUserEntry.filter = folioFilterFactory.buildSavedFilterEntry(userForKey, folio.getSavedFilterId());
        }
        return folioConfigUserEntry;
    }
}
