/*
 * Serves and edits the single default Folio record that holds the application-wide settings:
 * accounting figures, currency, number and date formats, working and non-working days, overtime
 * rules, super admin and rates-manager lists, custom fields and currencies. Public methods put
 * their work in a CommandWithReturn handed to an inherited helper,
 * doWithUserWithAccessFolioPermission for reads and doWithUserWithGlobalSettingsEditPermission for
 * changes, and report values and errors as ServiceOutcome objects. Most paths start with
 * getDefaultFolio, which creates and stores the record with its EXPORT format and working days
 * when none exists, and otherwise repairs a workload scheme id that no longer resolves. Changes
 * write the folio or a related DAO, call folioDao.resetCachedDefaultFolio, then load the folio
 * again to build the reply entry.
 */
package com.pridedor.folio.service.configuration;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.BuildUtilsInfoImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.accounts.rates.api.RateTable;
import com.pridedor.core.holiday.api.HolidayScheme;
import com.pridedor.core.holiday.api.HolidayService;
import com.pridedor.core.license.api.LicenseService;
import com.pridedor.core.workload.api.WorkloadScheme;
import com.pridedor.core.workload.api.WorkloadService;
import com.pridedor.folio.currency.ao.CurrencyAOService;
import com.pridedor.folio.currency.api.Currency;
import com.pridedor.folio.currency.api.CurrencyValidator;
import com.pridedor.folio.currency.rest.CurrencyBean;
import com.pridedor.folio.model.CompletionRatioMethod;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioDao;
import com.pridedor.folio.model.FolioFormat;
import com.pridedor.folio.model.FolioFormatDao;
import com.pridedor.folio.model.FormatType;
import com.pridedor.folio.model.NwdDao;
import com.pridedor.folio.model.WorkingDayDao;
import com.pridedor.folio.model.comparator.AlphaNumericComparator;
import com.pridedor.folio.model.comparator.OTRuleIDComparator;
import com.pridedor.folio.model.customfield.CustomFieldStyle;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.expense.OTFrequency;
import com.pridedor.folio.model.expense.OTRule;
import com.pridedor.folio.model.expense.OTRuleDao;
import com.pridedor.folio.model.foliocustomfield.FolioCustomField;
import com.pridedor.folio.model.foliocustomfield.FolioCustomFieldDao;
import com.pridedor.folio.model.permission.FolioAdmin;
import com.pridedor.folio.model.permission.FolioAdminDao;
import com.pridedor.folio.model.permission.PermissionGroup;
import com.pridedor.folio.model.permission.PermissionGroupDao;
import com.pridedor.folio.model.portfolio.DynamicField;
import com.pridedor.folio.model.portfolio.PortfolioDao;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.ErrorCollectionUtils;
import com.pridedor.folio.service.api.GlobalConfigurationService;
import com.pridedor.folio.service.api.PermissionService;
import com.pridedor.folio.service.api.RateTableService;
import com.pridedor.folio.service.folio.FolioFactory;
import com.pridedor.folio.service.folio.FolioValidator;
import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.util.CurrencyUtils;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.format.NumberFormat;
import com.pridedor.folio.web.client.agile.AgileEntry;
import com.pridedor.folio.web.client.agile.AgileService;
import com.pridedor.folio.web.rest.CurrencyEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldGroup;
import com.pridedor.folio.web.rest.folio.FolioConfigUserEntry;
import com.pridedor.folio.web.rest.folio.FolioRequestEntry;
import com.pridedor.folio.web.rest.folio.SavedFilterEntry;
import com.pridedor.folio.web.rest.folio.attachment.AttachmentMultipartConfig;
import com.pridedor.folio.web.rest.folio.config.CurrenciesConfigurationEntry;
import com.pridedor.folio.web.rest.folio.config.FolioAccountingEntry;
import com.pridedor.folio.web.rest.folio.config.FolioAdminsEntry;
import com.pridedor.folio.web.rest.folio.config.FolioOvertimeRulesEntry;
import com.pridedor.folio.web.rest.folio.config.FolioPermissionsEntry;
import com.pridedor.folio.web.rest.folio.config.FolioUserGroupEntry;
import com.pridedor.folio.web.rest.folio.config.FormatEntry;
import com.pridedor.folio.web.rest.folio.config.GroupEntry;
import com.pridedor.folio.web.rest.folio.config.LabelEntry;
import com.pridedor.folio.web.rest.folio.config.OTRuleEditEntry;
import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;
import com.pridedor.folio.web.rest.global.GlobalConfigurationEntry;
import com.pridedor.folio.web.rest.tempo.WorkingDaysEntry;
import com.pridedor.platform.api.time.TimeConverterSource;
import com.pridedor.platform.api.user.UserAvatarService;

import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service whose own fields are only injected collaborators, so all shared state lives in
 * the DAOs and in the default folio they load. The names jiraService, datePickerHelper,
 * positionDao, userFactory and logDebug used below are inherited rather than declared in this
 * class. Reply entries that describe the global configuration carry folioId -1L, set by the
 * private build helpers near the end of the class.
 */
@Service
public class FolioGlobalConfigurationServiceImpl extends AbstractResultService implements GlobalConfigurationService {
    /**
     * Consulted only to decide whether the user may create a project, which the global model
     * exposes as canEvaluate on the user entry.
     */
    @Autowired
    private PermissionService permissionService;
    /**
     * Read only when the default folio is first created: its days per week and default hours per
     * day seed the default working days stored for that folio.
     */
    @Autowired
    private TimeConverterSource timeTrackingConfiguration;
    /**
     * Working days are stored against a folio id; they are written when the default folio is
     * created and replaced by updateWorkingDays.
     */
    @Autowired
    private WorkingDayDao workingDayDao;
    /**
     * Overtime rule storage used for partial-name search, persist, load, update, soft delete and
     * the per-rule count of linked positions shown in each listing entry.
     */
    @Autowired
    private OTRuleDao otRuleDao;
    /**
     * Loads and updates the default folio, links overtime rules to it and supplies the default
     * ranking field; resetCachedDefaultFolio on it is called after writes in this class, before
     * the folio is loaded again for the reply.
     */
    @Autowired
    private FolioDao folioDao;
    /**
     * Stores folio custom fields; besides persist and update it serves partial-name search,
     * ranking changes, the ranking sort order and the list of values already entered for a field.
     */
    @Autowired
    private FolioCustomFieldDao folioCustomFieldDao;
    /**
     * Builds most reply entries from a folio; the private helpers at the end of the class then
     * overwrite canEdit and folioId on what it returns.
     */
    @Autowired
    private FolioFactory folioFactory;
    /**
     * Returns ErrorCollections for overtime rules, reserve, tolerance, contingency, separators,
     * date formats and custom fields; a collection with errors ends the method before the
     * requested change is stored.
     */
    @Autowired
    private FolioValidator folioValidator;
    @Autowired
    private PermissionGroupDao permissionGroupDao;
    /**
     * Holds FolioAdmin rows; super admins and rates managers are both stored here and told apart
     * by the canWrite and canAccessRates predicates applied to the folio's admin list.
     */
    @Autowired
    private FolioAdminDao folioAdminDao;
    /**
     * Stores FolioFormat rows looked up by folio id and FormatType; the separator and date-format
     * updates change the row returned by getFormatFor.
     */
    @Autowired
    private FolioFormatDao folioFormatDao;
    /**
     * Cleaned up when a folio custom field is deleted: dynamic portfolios built on that field and
     * its use as a ranking field are removed.
     */
    @Autowired
    private PortfolioDao portfolioDao;
    /**
     * Non-working days are stored against a folio id and replaced as a whole by updateNwds.
     */
    @Autowired
    private NwdDao nwdDao;
    /**
     * Supplies the anonymous avatar id sent to clients in the global configuration model.
     */
    @Autowired
    private UserAvatarService avatarService;
    /**
     * Gives the default workload scheme for a newly created default folio, and looks up the stored
     * scheme id in ensureWorkloadSchemeExists to fall back to the default when it no longer
     * resolves.
     */
    @Autowired
    private WorkloadService workloadService;
    /**
     * Asked for the default holiday scheme only while creating the default folio; an invalid
     * outcome leaves the folio without a holiday scheme id.
     */
    @Autowired
    private HolidayService holidayService;
    /**
     * Read only while creating the default folio, to pick the default currency code from the
     * application's default locale.
     */
    @Autowired
    private ApplicationSettings applicationProperties;
    /**
     * Source of the agile integration status returned by getIntegration.
     */
    @Autowired
    private AgileService agileService;
    /**
     * Reports whether the planner and timesheet parts are licensed; both flags go into the global
     * configuration model.
     */
    @Autowired
    private LicenseService licenseService;
    /**
     * Asked for the default price rate table only while creating the default folio; its id is
     * stored when the outcome is valid and carries a table.
     */
    @Autowired
    private RateTableService rateTableService;
    /**
     * Checks currency beans before they are added or changed; its ErrorCollection is returned as
     * is when it holds errors.
     */
    @Autowired
    private CurrencyValidator currencyValidator;
    /**
     * Currency storage read for the global model and the currency list, and changed by
     * createCurrency, updateCurrency and deleteCurrency.
     */
    @Autowired
    private CurrencyAOService currencyAOService;

    /**
     * Assembles the GlobalConfigurationEntry from three sources: the user's locale and rights, the
     * default folio (currency, export format, fiscal year, custom fields) and application-level
     * services such as licensing, avatars and the Jira build. If the default folio cannot be
     * obtained its errors are passed through with a null value and nothing else is built.
     */
    @Override
    public ServiceOutcome<GlobalConfigurationEntry> getFolioGlobalConfigModel(final FolioUser user) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<GlobalConfigurationEntry>>() {
            @Override
            public ServiceOutcome<GlobalConfigurationEntry> execute() throws Exception {
                I18n i18n = user.getI18n();
                ServiceOutcome<Folio> folioServiceOutcome = getDefaultFolio(user);
                if (!folioServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(folioServiceOutcome.getErrorCollection(), null);
                }
                // Separators follow the user's locale, not the folio's stored export format; for
                // example Locale.GERMANY yields ',' as decimal and '.' as grouping separator,
                // while Locale.US yields '.' and ','. Each char is turned into a one-character
                // string for the entry.
                DecimalFormatSymbols decimalFormat = DecimalFormatSymbols.getInstance(user.getI18n().getLocale());
                Folio defaultFolio = folioServiceOutcome.getReturnedValue();

                GlobalConfigurationEntry configEntry = new GlobalConfigurationEntry();
                configEntry.numberDecimalSeparator = String.valueOf(decimalFormat.getDecimalSeparator());
                configEntry.numberGroupingSeparator = String.valueOf(decimalFormat.getGroupingSeparator());
                // Whether the currency symbol goes before the amount is also derived from the
                // user's locale rather than from the currency itself.
                configEntry.currencySymbolPlacementPrefix = CurrencyUtils.isCurrencySymbolPlacementPrefix(i18n.getLocale());
                configEntry.effortSymbol = i18n.getText("kt.folio.calendar.hour.short");
                configEntry.useISO8601 = jiraService.useISO8061();
                configEntry.datePickerFormat = datePickerHelper.getCalendarFormat();
                configEntry.locale = GlobalConfigurationEntry.Locale.create(i18n);
                // The user entry is built for the caller's own key, and the flags set on it next
                // come straight from the FolioUser and the permission service, replacing whatever
                // the factory put there.
                configEntry.user = folioFactory.buildUserEntry(user, user.getUserKey());
                configEntry.user.canEvaluate = permissionService.canCreateProject(user);
                configEntry.user.lastSeenVersion = user.getLastVersionSeen();
                configEntry.user.isJIRAAdmin = user.isJIRAAdmin();
                configEntry.user.isSuperAdmin = user.isFolioSuperAdmin();
                configEntry.user.canEditGlobalSettings = user.canEditGlobalSettings();
                // The single currency is the one matching the default folio's currency code, while
                // allCurrencies lists every stored currency.
                configEntry.currency = CurrencyEntry.create(currencyAOService.getCurrency(defaultFolio.getCurrencyCode()));
                configEntry.allCurrencies = CurrencyBean.fromModels(currencyAOService.getAllCurrencies());
                // The Jira version numbers come from a new BuildUtilsInfoImpl created on each call
                // rather than an injected component.
                configEntry.jiraVersion = new BuildUtilsInfoImpl().getVersionNumbers();
                configEntry.unknownAvatarId = avatarService.getAnonymousAvatarId();
                configEntry.plannerLicensed = licenseService.isPlannerLicensed();
                configEntry.timesheetLicensed = licenseService.isTimesheetsLicensed();
                GlobalConfigurationEntry.AttachmentsConfigurationEntry attachmentsConfigurationEntry = new GlobalConfigurationEntry.AttachmentsConfigurationEntry();
                // The attachment size limit is read from AttachmentMultipartConfig, so it is the
                // same for every user and folio.
                attachmentsConfigurationEntry.setMaximumAttachmentFileSize(AttachmentMultipartConfig.getMaxAttachmentSize());
                configEntry.attachmentsConfig = attachmentsConfigurationEntry;
                // Import and export formats are derived from the default folio's export format, so
                // changes made through the format updates show here after a reload.
                configEntry.importExportFormats = ImportExportFormatEntry.create(defaultFolio.getExportFormat());
                configEntry.hiddenStdFields = user.getHiddenStdFields();
                // The fiscal year is rendered to a string with the date picker helper, the same
                // helper updateFiscalYear uses to parse the client's value back into a LocalDate.
                configEntry.fiscalYear = datePickerHelper.parseDateToString(defaultFolio.getFiscalYear());
                // Only the custom field step is timed; if it starts at 1000 ms and ends at 1037 ms
                // the debug line reads "Retrieved folio custom fields (37 ms)".
                long startTime = System.currentTimeMillis();
                configEntry.customFields = folioFactory.buildDisplayedFolioCustomFieldEntries(user, defaultFolio);
                logDebug("Retrieved folio custom fields (" + (System.currentTimeMillis() - startTime) + " ms)");

                return ServiceOutcomeImpl.ok(configEntry);
            }
        });
    }

    /**
     * Reads the default folio and wraps it with buildAccountingEntry, which adds canEdit and the
     * -1L folio id; errors from getDefaultFolio come back with a null value.
     */
    @Override
    public ServiceOutcome<FolioAccountingEntry> getDefaultAccounting(final FolioUser user) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<FolioAccountingEntry>>() {
            @Override
            public ServiceOutcome<FolioAccountingEntry> execute() throws Exception {
                ServiceOutcome<Folio> folioServiceOutcome = getDefaultFolio(user);
                if (!folioServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(folioServiceOutcome.getErrorCollection(), null);
                }

                return ServiceOutcomeImpl.ok(buildAccountingEntry(user, folioServiceOutcome.getReturnedValue()));
            }
        });
    }

    /**
     * Returns the working-days entry for the default folio through buildFolioWorkingDaysEntry;
     * updateWorkingDays, updateNwds, updateWorkloadScheme and updateHolidayScheme reply with the
     * same shape after their changes.
     */
    @Override
    public ServiceOutcome<WorkingDaysEntry> getDefaultNwds(final FolioUser user) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<WorkingDaysEntry>>() {
            @Override
            public ServiceOutcome<WorkingDaysEntry> execute() throws Exception {
                ServiceOutcome<Folio> folioServiceOutcome = getDefaultFolio(user);
                if (!folioServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(folioServiceOutcome.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(buildFolioWorkingDaysEntry(user, folioServiceOutcome.getReturnedValue()));
            }
        });
    }

    /**
     * Returns the default folio's formats through buildFormattingEntry, so canEdit and folioId are
     * set here, unlike the replies of the three format update methods.
     */
    @Override
    public ServiceOutcome<FormatEntry> getFormatting(final FolioUser user) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<FormatEntry>>() {
            @Override
            public ServiceOutcome<FormatEntry> execute() throws Exception {
                ServiceOutcome<Folio> folioServiceOutcome = getDefaultFolio(user);
                if (!folioServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(folioServiceOutcome.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(buildFormattingEntry(user, folioServiceOutcome.getReturnedValue()));
            }
        });
    }

    /**
     * Super admins are the default folio's admins that pass FolioAdmin.Predicates.canWrite; the
     * add and delete methods use this list both to check for duplicates and to build their reply.
     */
    @Override
    public ServiceOutcome<List<FolioAdmin>> getSuperAdmins(final FolioUser user) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<List<FolioAdmin>>>() {
            @Override
            public ServiceOutcome<List<FolioAdmin>> execute() throws Exception {
                ServiceOutcome<Folio> defaultFolioOutcome = getDefaultFolio(user);
                if (!defaultFolioOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolioOutcome.getErrorCollection(), null);
                }
                Folio defaultFolio = defaultFolioOutcome.getReturnedValue();
                // Iterables.filter yields a lazy view over the folio's admin collection, so
                // Lists.newArrayList copies it into a list callers can keep after the folio is
                // reset and reloaded.
                List<FolioAdmin> superAdmins = Lists.newArrayList(Iterables.filter(defaultFolio.getAdmins(), FolioAdmin.Predicates.canWrite()));
                return ServiceOutcomeImpl.ok(superAdmins);
            }
        });
    }

    /**
     * Rates managers are the default folio's admins that pass
     * FolioAdmin.Predicates.canAccessRates, copied into a new list the same way as the super
     * admins.
     */
    @Override
    public ServiceOutcome<List<FolioAdmin>> getCostRatesManagers(final FolioUser user) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<List<FolioAdmin>>>() {
            @Override
            public ServiceOutcome<List<FolioAdmin>> execute() throws Exception {
                ServiceOutcome<Folio> folioServiceOutcome = getDefaultFolio(user);
                if (!folioServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(folioServiceOutcome.getErrorCollection(), null);
                }
                Folio defaultFolio = folioServiceOutcome.getReturnedValue();
                List<FolioAdmin> groups = Lists.newArrayList(Iterables.filter(defaultFolio.getAdmins(), FolioAdmin.Predicates.canAccessRates()));
                return ServiceOutcomeImpl.ok(groups);
            }
        });
    }

    /**
     * Combines the super admin list, the rates-manager list and the hiding flag into one
     * permissions entry. Each of the three calls loads the default folio on its own, and each goes
     * through the access-permission helper again.
     */
    @Override
    public ServiceOutcome<FolioPermissionsEntry> getFolioPermissions(final FolioUser user) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<FolioPermissionsEntry>>() {
            @Override
            public ServiceOutcome<FolioPermissionsEntry> execute() throws Exception {
                ServiceOutcome<List<FolioAdmin>> superAdminsServiceOutcome = getSuperAdmins(user);
                ServiceOutcome<List<FolioAdmin>> canAccessTheRatesTableServiceOutcome = getCostRatesManagers(user);

                // Both lookups run before either is checked, so errors from both are merged and
                // reported together rather than stopping at the first.
                ErrorCollection errorCollection = new SimpleErrorCollection();
                errorCollection.addErrorCollection(superAdminsServiceOutcome.getErrorCollection());
                errorCollection.addErrorCollection(canAccessTheRatesTableServiceOutcome.getErrorCollection());
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                FolioPermissionsEntry entry = new FolioPermissionsEntry();
                entry.admins = buildFolioAdmins(user, superAdminsServiceOutcome.getReturnedValue());
                entry.rates = buildFolioAdmins(user, canAccessTheRatesTableServiceOutcome.getReturnedValue());
                // Editing rights in the reply depend only on the caller being a folio super admin,
                // not on the global-settings edit right the change methods check.
                entry.canEdit = user.isFolioSuperAdmin();

                // The hiding flag is fetched last; when its outcome is invalid, its errors are
                // returned with a null entry and the already built admin lists are dropped.
                ServiceOutcome<Boolean> isHidingEmptyPortfolios = isHidingPortfoliosWithNoVisibleFolios(user);
                if (!isHidingEmptyPortfolios.isValid()) {
                    return ServiceOutcomeImpl.from(isHidingEmptyPortfolios.getErrorCollection(), null);
                }
                entry.isHidingEmptyPortfolios = isHidingEmptyPortfolios.get();

                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Takes the agile integration status from AgileService and marks it editable only for folio
     * super admins; no default folio is loaded here.
     */
    @Override
    public ServiceOutcome<AgileEntry> getIntegration(final FolioUser user) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<AgileEntry>>() {
            @Override
            public ServiceOutcome<AgileEntry> execute() throws Exception {
                AgileEntry agileEntry = agileService.getAgileStatus(user);
                agileEntry.canEdit = user.isFolioSuperAdmin();
                return ServiceOutcomeImpl.ok(agileEntry);
            }
        });
    }

    /**
     * Lists overtime rules whose names match query, ordered by OTRuleIDComparator, each built with
     * the default folio and the number of positions linked to that rule, which costs one
     * getPositionsCountFor call per rule. Add, update and delete all end by calling this with an
     * empty query, so their reply is this listing.
     */
    @Override
    public ServiceOutcome<FolioOvertimeRulesEntry> findOvertimeRules(final FolioUser user, final String query) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<FolioOvertimeRulesEntry>>() {
            @Override
            public ServiceOutcome<FolioOvertimeRulesEntry> execute() throws Exception {
                FolioOvertimeRulesEntry entry = new FolioOvertimeRulesEntry();
                entry.canEdit = user.isFolioSuperAdmin();
                // The entry is marked as global with folioId -1L before the folio is loaded,
                // matching the other global entries.
                entry.folioId = -1L;

                ServiceOutcome<Folio> folioServiceOutcome = getDefaultFolio(user);
                if (!folioServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(folioServiceOutcome.getErrorCollection(), null);
                }
                Folio folio = folioServiceOutcome.getReturnedValue();
                for (OTRule rule : otRuleDao.findByPartialName(query, new OTRuleIDComparator())) {
                    entry.rules.add(folioFactory.buildOvertimeRuleEntry(user, folio, rule, otRuleDao.getPositionsCountFor(rule.getId())));
                }
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Validation runs before the default folio is loaded, so an invalid rule returns only
     * validator errors. The rule is persisted first and then linked to the default folio, since
     * associateOTRule needs the stored rule.
     */
    @Override
    public ServiceOutcome<FolioOvertimeRulesEntry> addOvertimeRule(final FolioUser user, final OTRuleEditEntry request) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<FolioOvertimeRulesEntry>>() {
            @Override
            public ServiceOutcome<FolioOvertimeRulesEntry> execute() throws Exception {
                ErrorCollection errorCollection = folioValidator.validateRule(user, request);
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }
                // The frequency is stored by its name; updateOvertimeRule turns the same name back
                // into an OTFrequency with valueOf.
                OTRule rule = otRuleDao.persist(user, OTRule.createFieldsMap(request.name, request.frequency.name, request.regularHours, request.coefficient));
                folioDao.associateOTRule(defaultFolio.getReturnedValue(), rule);
                folioDao.resetCachedDefaultFolio();

                // The reply is rebuilt by findOvertimeRules after the cache reset, so it contains
                // the newly linked rule with its position count.
                return findOvertimeRules(user, "");
            }
        });
    }

    /**
     * Loads the rule by request.id and changes name, frequency, regular hours and coefficient in
     * place. When no rule has that id nothing is written and the current listing is returned with
     * no error.
     */
    @Override
    public ServiceOutcome<FolioOvertimeRulesEntry> updateOvertimeRule(final FolioUser user, final OTRuleEditEntry request) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<FolioOvertimeRulesEntry>>() {
            @Override
            public ServiceOutcome<FolioOvertimeRulesEntry> execute() throws Exception {
                ErrorCollection errorCollection = folioValidator.validateRule(user, request);
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }
                OTRule rule = otRuleDao.load(request.id);
                if (rule != null) {
                    rule.setName(request.name);
                    // OTFrequency.valueOf throws IllegalArgumentException when the name matches no
                    // constant, and that happens before any write.
                    rule.setFrequency(OTFrequency.valueOf(request.frequency.name));
                    rule.setRegularHours(request.regularHours);
                    rule.setCoefficient(request.coefficient);
                    otRuleDao.update(user, rule);
                    folioDao.resetCachedDefaultFolio();
                    // The rule's position cache is invalidated by rule id after the update, the
                    // same call deleteOvertimeRule makes before it removes a rule.
                    positionDao.invalidateCache(rule.getId());
                }

                return findOvertimeRules(user, "");
            }
        });
    }

    /**
     * Steps run in this order: drop the position cache for the rule, remove the links between
     * positions and the rule, soft-delete the rule, reset the folio cache. No check is made that
     * otRuleId exists, and the reply is the listing after the deletion.
     */
    @Override
    public ServiceOutcome<FolioOvertimeRulesEntry> deleteOvertimeRule(final FolioUser user, final Long otRuleId) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<FolioOvertimeRulesEntry>>() {
            @Override
            public ServiceOutcome<FolioOvertimeRulesEntry> execute() throws Exception {
                positionDao.invalidateCache(otRuleId);
                positionDao.removeRulePositionLink(otRuleId);
                otRuleDao.softDelete(user, otRuleId);
                folioDao.resetCachedDefaultFolio();

                return findOvertimeRules(user, "");
            }
        });
    }

    /**
     * Lists every Jira user group through buildAllUserGroups; unlike the other readers it loads no
     * default folio and sets no folioId on the entry.
     */
    @Override
    public ServiceOutcome<FolioUserGroupEntry> getUserGroupList(final FolioUser user) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<FolioUserGroupEntry>>() {
            @Override
            public ServiceOutcome<FolioUserGroupEntry> execute() throws Exception {
                return ServiceOutcomeImpl.ok(buildAllUserGroups());
            }
        });
    }

    /**
     * Adds userKey as a super admin only when no current super admin has that key, so a repeated
     * call for the same key writes nothing and returns the same list. A key Jira does not know is
     * rejected with NOT_FOUND before the folio or the admin list is read.
     */
    @Override
    public ServiceOutcome<FolioAdminsEntry> addSuperAdmins(final FolioUser user, final String userKey) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<FolioAdminsEntry>>() {
            @Override
            public ServiceOutcome<FolioAdminsEntry> execute() throws Exception {
                ErrorCollection errorCollection = assertIsValidUser(user, userKey);
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }

                ServiceOutcome<List<FolioAdmin>> superAdmins = getSuperAdmins(user);
                if (!superAdmins.isValid()) {
                    return ServiceOutcomeImpl.from(superAdmins.getErrorCollection(), null);
                }

                // Iterables.all is true for an empty list, so the first super admin is stored when
                // the list is empty. With admins keyed a and b, key b fails the negated predicate
                // on one element and nothing is stored, while key c passes for both and is
                // persisted.
                if (Iterables.all(superAdmins.getReturnedValue(), Predicates.not(FolioAdmin.Predicates.hasUserKey(userKey)))) {
                    // The flag pattern true, true, false here differs from false, false, true in
                    // grantAccessToTheRatesTable; getSuperAdmins selects rows by canWrite and
                    // getCostRatesManagers by canAccessRates.
                    folioAdminDao.persist(user, FolioAdmin.createFieldsMap(userKey, true, true, false, defaultFolio.getReturnedValue().getId()));
                    folioDao.resetCachedDefaultFolio();
                }

                // The list is read again after the cache reset so the reply includes the row just
                // persisted.
                ServiceOutcome<List<FolioAdmin>> reloadedSuperAdmins = getSuperAdmins(user);
                if (!reloadedSuperAdmins.isValid()) {
                    return ServiceOutcomeImpl.from(reloadedSuperAdmins.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(buildFolioAdmins(user, reloadedSuperAdmins.getReturnedValue()));
            }
        });
    }

    /**
     * Soft-deletes the super admin row with userKey; an unknown key leaves the data unchanged and
     * still returns the current list. Unlike addSuperAdmins, the key is not checked against Jira
     * first.
     */
    @Override
    public ServiceOutcome<FolioAdminsEntry> deleteSuperAdmins(final FolioUser user, final String userKey) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<FolioAdminsEntry>>() {
            @Override
            public ServiceOutcome<FolioAdminsEntry> execute() throws Exception {
                ServiceOutcome<List<FolioAdmin>> superAdmins = getSuperAdmins(user);
                if (!superAdmins.isValid()) {
                    return ServiceOutcomeImpl.from(superAdmins.getErrorCollection(), null);
                }
                // Iterables.find with a null default returns null instead of throwing
                // NoSuchElementException when no super admin has the key, and returns the first
                // match when several do.
                FolioAdmin adminToRemove = Iterables.find(superAdmins.getReturnedValue(), FolioAdmin.Predicates.hasUserKey(userKey), null);
                if (adminToRemove != null) {
                    folioAdminDao.softDelete(user, adminToRemove.getId());
                    folioDao.resetCachedDefaultFolio();
                }
                ServiceOutcome<List<FolioAdmin>> reloadedSuperAdmins = getSuperAdmins(user);
                if (!reloadedSuperAdmins.isValid()) {
                    return ServiceOutcomeImpl.from(reloadedSuperAdmins.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(buildFolioAdmins(user, reloadedSuperAdmins.getReturnedValue()));
            }
        });
    }

    /**
     * Mirrors addSuperAdmins for the rates table: the user must exist in Jira, and a row is
     * persisted only when no current rates manager has the key, so repeated grants store one row.
     */
    @Override
    public ServiceOutcome<FolioAdminsEntry> grantAccessToTheRatesTable(final FolioUser user, final String userKey) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<FolioAdminsEntry>>() {
            @Override
            public ServiceOutcome<FolioAdminsEntry> execute() throws Exception {
                ErrorCollection errorCollection = assertIsValidUser(user, userKey);
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }

                ServiceOutcome<List<FolioAdmin>> usersWhoCanAccessTheRatesTable = getCostRatesManagers(user);
                if (!usersWhoCanAccessTheRatesTable.isValid()) {
                    return ServiceOutcomeImpl.from(usersWhoCanAccessTheRatesTable.getErrorCollection(), null);
                }

                List<FolioAdmin> costRatesManagers = usersWhoCanAccessTheRatesTable.getReturnedValue();
                // Duplicate check against rates managers only; the same key may already have a
                // separate super admin row, which does not stop this insert.
                if (Iterables.all(costRatesManagers, Predicates.not(FolioAdmin.Predicates.hasUserKey(userKey)))) {
                    folioAdminDao.persist(user, FolioAdmin.createFieldsMap(userKey, false, false, true, defaultFolio.getReturnedValue().getId()));
                    folioDao.resetCachedDefaultFolio();
                }

                ServiceOutcome<List<FolioAdmin>> reloadedCostRatesManagers = getCostRatesManagers(user);
                if (!reloadedCostRatesManagers.isValid()) {
                    return ServiceOutcomeImpl.from(reloadedCostRatesManagers.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(buildFolioAdmins(user, reloadedCostRatesManagers.getReturnedValue()));
            }
        });
    }

    /**
     * Mirrors deleteSuperAdmins for rates managers: it removes at most one row and returns the
     * list read after the cache reset.
     */
    @Override
    public ServiceOutcome<FolioAdminsEntry> deleteAccessToTheRatesTable(final FolioUser user, final String userKey) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<FolioAdminsEntry>>() {
            @Override
            public ServiceOutcome<FolioAdminsEntry> execute() throws Exception {
                ServiceOutcome<List<FolioAdmin>> usersWhoCanAccessTheRatesTable = getCostRatesManagers(user);
                if (!usersWhoCanAccessTheRatesTable.isValid()) {
                    return ServiceOutcomeImpl.from(usersWhoCanAccessTheRatesTable.getErrorCollection(), null);
                }
                List<FolioAdmin> costRatesManagers = usersWhoCanAccessTheRatesTable.getReturnedValue();
                // Only the first matching rates manager is removed; if several rows share the key,
                // each call removes one of them.
                FolioAdmin costRatesManagerToRemove = Iterables.find(costRatesManagers, FolioAdmin.Predicates.hasUserKey(userKey), null);
                if (costRatesManagerToRemove != null) {
                    folioAdminDao.softDelete(user, costRatesManagerToRemove.getId());
                    folioDao.resetCachedDefaultFolio();
                }
                ServiceOutcome<List<FolioAdmin>> reloadedCostRatesManagers = getCostRatesManagers(user);
                if (!reloadedCostRatesManagers.isValid()) {
                    return ServiceOutcomeImpl.from(reloadedCostRatesManagers.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(buildFolioAdmins(user, reloadedCostRatesManagers.getReturnedValue()));
            }
        });
    }

    /**
     * Validates requestEntry.reserve, writes it to the default folio, resets the cache and
     * rebuilds the accounting entry from a fresh load; updateTolerance and updateContingency
     * follow the same steps for their own field.
     */
    @Override
    public ServiceOutcome<FolioAccountingEntry> updateReserve(final FolioUser user, final FolioRequestEntry requestEntry) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<FolioAccountingEntry>>() {
            @Override
            public ServiceOutcome<FolioAccountingEntry> execute() throws Exception {
                ErrorCollection errorCollection = folioValidator.validateReserve(user, requestEntry.reserve);
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                ServiceOutcome<Folio> folioServiceOutcome = getDefaultFolio(user);
                if (!folioServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(folioServiceOutcome.getErrorCollection(), null);
                }
                Folio defaultFolio = folioServiceOutcome.getReturnedValue();

                defaultFolio.setReserve(requestEntry.reserve);
                folioDao.update(user, defaultFolio);
                folioDao.resetCachedDefaultFolio();

                ServiceOutcome<Folio> serviceOutcome = getDefaultFolio(user);
                return ServiceOutcomeImpl.ok(buildAccountingEntry(user, serviceOutcome.getReturnedValue()));
            }
        });
    }

    /**
     * Same sequence as updateReserve, validating and storing requestEntry.tolerance.
     */
    @Override
    public ServiceOutcome<FolioAccountingEntry> updateTolerance(final FolioUser user, final FolioRequestEntry requestEntry) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<FolioAccountingEntry>>() {
            @Override
            public ServiceOutcome<FolioAccountingEntry> execute() throws Exception {
                ErrorCollection errorCollection = folioValidator.validateTolerance(user, requestEntry.tolerance);
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }
                Folio defaultFolioReturnedValue = defaultFolio.getReturnedValue();
                defaultFolioReturnedValue.setTolerance(requestEntry.tolerance);
                folioDao.update(user, defaultFolioReturnedValue);
                folioDao.resetCachedDefaultFolio();

                ServiceOutcome<Folio> folioServiceOutcome = getDefaultFolio(user);
                return ServiceOutcomeImpl.ok(buildAccountingEntry(user, folioServiceOutcome.getReturnedValue()));
            }
        });
    }

    /**
     * Same sequence as updateReserve, validating and storing requestEntry.contingency.
     */
    @Override
    public ServiceOutcome<FolioAccountingEntry> updateContingency(final FolioUser user, final FolioRequestEntry requestEntry) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<FolioAccountingEntry>>() {
            @Override
            public ServiceOutcome<FolioAccountingEntry> execute() throws Exception {
                ErrorCollection errorCollection = folioValidator.validateContingency(user, requestEntry.contingency);
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }
                Folio defaultFolioReturnedValue = defaultFolio.getReturnedValue();
                defaultFolioReturnedValue.setContingency(requestEntry.contingency);
                folioDao.update(user, defaultFolioReturnedValue);
                folioDao.resetCachedDefaultFolio();

                ServiceOutcome<Folio> folioServiceOutcome = getDefaultFolio(user);
                return ServiceOutcomeImpl.ok(buildAccountingEntry(user, folioServiceOutcome.getReturnedValue()));
            }
        });
    }

    /**
     * Stores requestEntry.currencyCode on the default folio and replies with a FolioRequestEntry
     * built from the folio object just updated rather than a reload; its id is set to -1L like the
     * other global entries.
     */
    @Override
    public ServiceOutcome<FolioRequestEntry> updateDefaultCurrency(final FolioUser user, final FolioRequestEntry requestEntry) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<FolioRequestEntry>>() {
            @Override
            public ServiceOutcome<FolioRequestEntry> execute() throws Exception {
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }
                Folio defaultFolioReturnedValue = defaultFolio.getReturnedValue();
                defaultFolioReturnedValue.setCurrencyCode(requestEntry.currencyCode);
                folioDao.update(user, defaultFolioReturnedValue);
                folioDao.resetCachedDefaultFolio();

                FolioRequestEntry entry = folioFactory.buildFolioRequestEntry(user, defaultFolioReturnedValue);
                entry.id = -1L;
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Stores updateRequest.budget on the default folio; the reply comes from the in-memory folio
     * with its id set to -1L, as in updateDefaultCurrency.
     */
    @Override
    public ServiceOutcome<FolioRequestEntry> updateBudget(final FolioUser user, final FolioRequestEntry updateRequest) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<FolioRequestEntry>>() {
            @Override
            public ServiceOutcome<FolioRequestEntry> execute() throws Exception {
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }
                Folio defaultFolioReturnedValue = defaultFolio.getReturnedValue();
                defaultFolioReturnedValue.setBudget(updateRequest.budget);
                folioDao.update(user, defaultFolioReturnedValue);
                folioDao.resetCachedDefaultFolio();

                FolioRequestEntry entry = folioFactory.buildFolioRequestEntry(user, defaultFolioReturnedValue);
                entry.id = -1L;
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * The method name arrives as a string; CompletionRatioMethod.valueOf throws
     * IllegalArgumentException for an unknown name and NullPointerException for null, in both
     * cases before the folio is updated.
     */
    @Override
    public ServiceOutcome<FolioRequestEntry> updateCompletionRule(final FolioUser user, final FolioRequestEntry requestEntry) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<FolioRequestEntry>>() {
            @Override
            public ServiceOutcome<FolioRequestEntry> execute() throws Exception {
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }
                Folio defaultFolioReturnedValue = defaultFolio.getReturnedValue();
                defaultFolioReturnedValue.setCompletionRatioMethod(CompletionRatioMethod.valueOf(requestEntry.completionRatioMethod));
                folioDao.update(user, defaultFolioReturnedValue);
                folioDao.resetCachedDefaultFolio();

                FolioRequestEntry entry = folioFactory.buildFolioRequestEntry(user, defaultFolioReturnedValue);
                entry.id = -1L;
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Adds labelEntry.label to the collection returned by getCapitalizedIssuesLabels, changing it
     * in place, then persists the whole folio and replies with the reloaded accounting entry.
     */
    @Override
    public ServiceOutcome<FolioAccountingEntry> addCapitalizedIssuesLabel(final FolioUser user, final LabelEntry labelEntry) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<FolioAccountingEntry>>() {
            @Override
            public ServiceOutcome<FolioAccountingEntry> execute() throws Exception {
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }
                Folio defaultFolioReturnedValue = defaultFolio.getReturnedValue();
                defaultFolioReturnedValue.getCapitalizedIssuesLabels().add(labelEntry.label);
                folioDao.update(user, defaultFolioReturnedValue);
                folioDao.resetCachedDefaultFolio();

                ServiceOutcome<Folio> folioServiceOutcome = getDefaultFolio(user);
                if (!folioServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(folioServiceOutcome.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(buildAccountingEntry(user, folioServiceOutcome.getReturnedValue()));
            }
        });
    }

    /**
     * Collection.remove drops a single matching label; when the label is absent the collection is
     * unchanged, yet the folio is still updated and the cache reset.
     */
    @Override
    public ServiceOutcome<FolioAccountingEntry> deleteCapitalizedIssuesLabel(final FolioUser user, final String label) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<FolioAccountingEntry>>() {
            @Override
            public ServiceOutcome<FolioAccountingEntry> execute() throws Exception {
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }
                Folio defaultFolioReturnedValue = defaultFolio.getReturnedValue();
                defaultFolioReturnedValue.getCapitalizedIssuesLabels().remove(label);
                folioDao.update(user, defaultFolioReturnedValue);
                folioDao.resetCachedDefaultFolio();

                ServiceOutcome<Folio> folioServiceOutcome = getDefaultFolio(user);
                if (!folioServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(folioServiceOutcome.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(buildAccountingEntry(user, folioServiceOutcome.getReturnedValue()));
            }
        });
    }

    /**
     * Replaces the stored working days only when the request carries a workload scheme; with a
     * null scheme there is no write and no cache reset, and the reply shows the current working
     * days. Only the scheme's working days are used; the folio's workload scheme id is changed by
     * updateWorkloadScheme.
     */
    @Override
    public ServiceOutcome<WorkingDaysEntry> updateWorkingDays(final FolioUser user, final FolioRequestEntry requestEntry) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<WorkingDaysEntry>>() {
            @Override
            public ServiceOutcome<WorkingDaysEntry> execute() throws Exception {
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }
                Folio defaultFolioReturnedValue = defaultFolio.getReturnedValue();
                if (requestEntry.workloadScheme != null) {
                    workingDayDao.updateWorkingDays(user, defaultFolioReturnedValue.getId(), requestEntry.workloadScheme.getWorkingDays());
                    folioDao.resetCachedDefaultFolio();
                }

                ServiceOutcome<Folio> folioServiceOutcome = getDefaultFolio(user);
                if (!folioServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(folioServiceOutcome.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(buildFolioWorkingDaysEntry(user, folioServiceOutcome.getReturnedValue()));
            }
        });
    }

    /**
     * requestEntry.dates are converted with folioFactory.toNwdList and stored against the folio
     * id; null dates mean no change, while an empty list is still passed to nwdDao.updateNwds.
     */
    @Override
    public ServiceOutcome<WorkingDaysEntry> updateNwds(final FolioUser user, final FolioRequestEntry requestEntry) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<WorkingDaysEntry>>() {
            @Override
            public ServiceOutcome<WorkingDaysEntry> execute() throws Exception {
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }
                Folio defaultFolioReturnedValue = defaultFolio.getReturnedValue();
                if (requestEntry.dates != null) {
                    nwdDao.updateNwds(user, defaultFolioReturnedValue.getId(), folioFactory.toNwdList(user, requestEntry.dates));
                    folioDao.resetCachedDefaultFolio();
                }

                ServiceOutcome<Folio> serviceOutcome = getDefaultFolio(user);
                if (!serviceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(serviceOutcome.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(buildFolioWorkingDaysEntry(user, serviceOutcome.getReturnedValue()));
            }
        });
    }

    /**
     * A null workloadScheme clears the folio's scheme id. On later loads
     * ensureWorkloadSchemeExists returns at once for a null id, so the folio stays without a
     * workload scheme until one is set again.
     */
    @Override
    public ServiceOutcome<WorkingDaysEntry> updateWorkloadScheme(final FolioUser user, final FolioRequestEntry updateRequest) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<WorkingDaysEntry>>() {
            @Override
            public ServiceOutcome<WorkingDaysEntry> execute() throws Exception {
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }
                Folio defaultFolioReturnedValue = defaultFolio.getReturnedValue();
                defaultFolioReturnedValue.setWorkloadSchemeId(updateRequest.workloadScheme != null ? updateRequest.workloadScheme.id : null);
                folioDao.update(user, defaultFolioReturnedValue);
                folioDao.resetCachedDefaultFolio();

                ServiceOutcome<Folio> serviceOutcome = getDefaultFolio(user);
                if (!serviceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(serviceOutcome.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(buildFolioWorkingDaysEntry(user, serviceOutcome.getReturnedValue()));
            }
        });
    }

    /**
     * A null holidayScheme clears the folio's holiday scheme id; otherwise the id of the given
     * scheme is stored as is.
     */
    @Override
    public ServiceOutcome<WorkingDaysEntry> updateHolidayScheme(final FolioUser user, final FolioRequestEntry updateRequest) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<WorkingDaysEntry>>() {
            @Override
            public ServiceOutcome<WorkingDaysEntry> execute() throws Exception {
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }
                Folio defaultFolioReturnedValue = defaultFolio.getReturnedValue();
                defaultFolioReturnedValue.setHolidaySchemeId(updateRequest.holidayScheme != null ? updateRequest.holidayScheme.id : null);
                folioDao.update(user, defaultFolioReturnedValue);
                folioDao.resetCachedDefaultFolio();

                ServiceOutcome<Folio> serviceOutcome = getDefaultFolio(user);
                if (!serviceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(serviceOutcome.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(buildFolioWorkingDaysEntry(user, serviceOutcome.getReturnedValue()));
            }
        });
    }

    /**
     * Stores the Jira synchronisation flag and replies with a request entry built from a fresh
     * load; unlike updateBudget, the entry id is not overwritten with -1L.
     */
    @Override
    public ServiceOutcome<FolioRequestEntry> updateSynchronisation(final FolioUser user, final boolean synchronise) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<FolioRequestEntry>>() {
            @Override
            public ServiceOutcome<FolioRequestEntry> execute() throws Exception {
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }
                Folio defaultFolioReturnedValue = defaultFolio.getReturnedValue();
                defaultFolioReturnedValue.setSynchedWithJIRA(synchronise);
                folioDao.update(user, defaultFolioReturnedValue);
                folioDao.resetCachedDefaultFolio();

                ServiceOutcome<Folio> serviceOutcome = getDefaultFolio(user);
                if (!serviceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(serviceOutcome.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(folioFactory.buildFolioRequestEntry(user, serviceOutcome.getReturnedValue()));
            }
        });
    }

    /**
     * The centralize flag is stored through setApplyingUserRates; the reply follows the same
     * reload pattern as updateSynchronisation.
     */
    @Override
    public ServiceOutcome<FolioRequestEntry> updateCostRatesMode(final FolioUser user, final boolean centralize) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<FolioRequestEntry>>() {
            @Override
            public ServiceOutcome<FolioRequestEntry> execute() throws Exception {
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }
                Folio defaultFolioReturnedValue = defaultFolio.getReturnedValue();
                defaultFolioReturnedValue.setApplyingUserRates(centralize);
                folioDao.update(user, defaultFolioReturnedValue);
                folioDao.resetCachedDefaultFolio();

                ServiceOutcome<Folio> serviceOutcome = getDefaultFolio(user);
                if (!serviceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(serviceOutcome.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(folioFactory.buildFolioRequestEntry(user, serviceOutcome.getReturnedValue()));
            }
        });
    }

    /**
     * Stores the Tempo synchronisation flag with the same write, reset and reload steps as
     * updateSynchronisation.
     */
    @Override
    public ServiceOutcome<FolioRequestEntry> updateTempoSynchronisation(final FolioUser user, final boolean synchronise) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<FolioRequestEntry>>() {
            @Override
            public ServiceOutcome<FolioRequestEntry> execute() throws Exception {
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }
                Folio defaultFolioReturnedValue = defaultFolio.getReturnedValue();
                defaultFolioReturnedValue.setSynchedWithTempo(synchronise);
                folioDao.update(user, defaultFolioReturnedValue);
                folioDao.resetCachedDefaultFolio();

                ServiceOutcome<Folio> serviceOutcome = getDefaultFolio(user);
                if (!serviceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(serviceOutcome.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(folioFactory.buildFolioRequestEntry(user, serviceOutcome.getReturnedValue()));
            }
        });
    }

    /**
     * Stores the Accounts synchronisation flag with the same write, reset and reload steps as
     * updateSynchronisation.
     */
    @Override
    public ServiceOutcome<FolioRequestEntry> updateAccountsSynchronisation(final FolioUser user, final boolean synchronise) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<FolioRequestEntry>>() {
            @Override
            public ServiceOutcome<FolioRequestEntry> execute() throws Exception {
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }
                Folio defaultFolioReturnedValue = defaultFolio.getReturnedValue();
                defaultFolioReturnedValue.setSynchedWithAccounts(synchronise);
                folioDao.update(user, defaultFolioReturnedValue);
                folioDao.resetCachedDefaultFolio();

                ServiceOutcome<Folio> serviceOutcome = getDefaultFolio(user);
                if (!serviceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(serviceOutcome.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(folioFactory.buildFolioRequestEntry(user, serviceOutcome.getReturnedValue()));
            }
        });
    }

    /**
     * The candidate decimal separator is checked by validateSeparator together with the folio's
     * export grouping separator; updateGroupingSeparator makes the mirror check against the export
     * decimal separator.
     */
    @Override
    public ServiceOutcome<FormatEntry> updateDecimalSeparator(final FolioUser user, final FormatType type, final char decimalSeparator) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<FormatEntry>>() {
            @Override
            public ServiceOutcome<FormatEntry> execute() throws Exception {
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }

                Folio folio = defaultFolio.getReturnedValue();
                // The decimal separator, like grouping and date format, looks the format up by
                // type.
                FolioFormat format = folioFormatDao.getFormatFor(folio.getId(), type);
                ErrorCollection errorCollection = folioValidator.validateSeparator(user, decimalSeparator, folio.getExportGroupingSeparator());
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                // The result of getFormatFor is used without a null check, so the requested type
                // needs a stored format row.
                format.setDecimalSeparator(decimalSeparator);
                folioFormatDao.update(user, format);
                folioDao.resetCachedDefaultFolio();

                ServiceOutcome<Folio> serviceOutcome = getDefaultFolio(user);
                if (!serviceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(serviceOutcome.getErrorCollection(), null);
                }

                // The reply uses folioFactory.buildFormatEntry directly rather than
                // buildFormattingEntry, so canEdit and folioId are left as the factory sets them.
                return ServiceOutcomeImpl.ok(folioFactory.buildFormatEntry(user, serviceOutcome.getReturnedValue()));
            }
        });
    }

    /**
     * Unlike updateDecimalSeparator, validation runs before the format row is looked up, so an
     * invalid separator never reads the format.
     */
    @Override
    public ServiceOutcome<FormatEntry> updateGroupingSeparator(final FolioUser user, final FormatType type, final char grouping) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<FormatEntry>>() {
            @Override
            public ServiceOutcome<FormatEntry> execute() throws Exception {
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }

                Folio folio = defaultFolio.getReturnedValue();
                ErrorCollection errorCollection = folioValidator.validateSeparator(user, grouping, folio.getExportDecimalSeparator());
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                FolioFormat format = folioFormatDao.getFormatFor(folio.getId(), type);
                format.setGroupingSeparator(grouping);
                folioFormatDao.update(user, format);
                folioDao.resetCachedDefaultFolio();

                ServiceOutcome<Folio> serviceOutcome = getDefaultFolio(user);
                if (!serviceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(serviceOutcome.getErrorCollection(), null);
                }

                return ServiceOutcomeImpl.ok(folioFactory.buildFormatEntry(user, serviceOutcome.getReturnedValue()));
            }
        });
    }

    /**
     * The date format is validated on its own, without reference to the other format fields,
     * before the row for type is loaded and changed.
     */
    @Override
    public ServiceOutcome<FormatEntry> updateDateFormat(final FolioUser user, final FormatType type, final String dateFormat) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<FormatEntry>>() {
            @Override
            public ServiceOutcome<FormatEntry> execute() throws Exception {
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }

                ErrorCollection errorCollection = folioValidator.validateDateFormat(user, dateFormat);
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                FolioFormat format = folioFormatDao.getFormatFor(defaultFolio.getReturnedValue().getId(), type);
                format.setDateFormat(dateFormat);
                folioFormatDao.update(user, format);
                folioDao.resetCachedDefaultFolio();

                ServiceOutcome<Folio> serviceOutcome = getDefaultFolio(user);
                if (!serviceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(serviceOutcome.getErrorCollection(), null);
                }

                return ServiceOutcomeImpl.ok(folioFactory.buildFormatEntry(user, serviceOutcome.getReturnedValue()));
            }
        });
    }

    /**
     * Loads the default folio, creating it on first use; nearly every method here depends on it.
     * On creation it also stores the EXPORT format and the default working days that later calls
     * read, and on a normal load it only checks the workload scheme.
     */
    @Override
    public ServiceOutcome<Folio> getDefaultFolio(final FolioUser user) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Folio>>() {
            @Override
            public ServiceOutcome<Folio> execute() throws Exception {
                Folio defaultFolio = folioDao.loadDefaultFolio();
                // The start time is taken after the load, so in the else branch the logged
                // duration covers only ensureWorkloadSchemeExists.
                long startTime = System.currentTimeMillis();
                if (defaultFolio == null) {
                    WorkloadScheme workloadScheme = workloadService.getDefaultScheme();
                    logDebug("\tGot default workload scheme (" + (System.currentTimeMillis() - startTime) + " ms)");

                    startTime = System.currentTimeMillis();
                    ServiceOutcome<HolidayScheme> holidayScheme = holidayService.getDefaultScheme();
                    logDebug("\tGot default holiday scheme (" + (System.currentTimeMillis() - startTime) + " ms)");

                    // An invalid holiday outcome leaves the id null, so creation goes on without a
                    // holiday scheme rather than failing.
                    Integer holidaySchemeId = holidayScheme.isValid() ? holidayScheme.getReturnedValue().getId() : null;

                    startTime = System.currentTimeMillis();
                    ServiceOutcome<RateTable> defaultRateTable = rateTableService.getDefaultPriceRateTable();
                    logDebug("\tGot default rate table (" + (System.currentTimeMillis() - startTime) + " ms)");

                    // The rate table id is null both when the outcome is invalid and when it is
                    // valid but carries no table, so get is never dereferenced on null.
                    Integer rateTableId = defaultRateTable.isValid() && defaultRateTable.get() != null ? defaultRateTable.get().getId() : null;

                    startTime = System.currentTimeMillis();
                    // The application's default locale, not the caller's, decides the initial
                    // currency code through CurrencyUtils.getDefaultCurrencyCode.
                    Locale locale = applicationProperties.getDefaultLocale();
                    logDebug("\tGot default locale (" + (System.currentTimeMillis() - startTime) + " ms)");

                    // Positional field map for the new folio; it passes the name DEFAULT, the
                    // locale-based currency code, today's date twice, the workload, holiday and
                    // rate table ids and BASED_ON_EFFORT_ESTIMATE, so each argument's meaning
                    // follows the parameter order of Folio.createFieldsMap.
                    Map<String, Object> fields = Folio.createFieldsMap("DEFAULT", 0.0, 0.0, 10.0, CurrencyUtils.getDefaultCurrencyCode(locale), null,
                            "folio", -1L, null, null, null, null, TimeUtils.today(), TimeUtils.today(), null,
                            "Default configuration", true, true, false, false, true, false, false,
                            null, null, workloadScheme.getId(), holidaySchemeId, false, rateTableId, false,
                            null, null, CompletionRatioMethod.BASED_ON_EFFORT_ESTIMATE.name());
                    // The DEFAULT_CONFIG flag is added to the map after createFieldsMap, since
                    // that factory takes no argument for it.
                    fields.put("DEFAULT_CONFIG", Boolean.TRUE);

                    // The new rows are written as a system user that shares the caller's I18n, not
                    // as the caller.
                    FolioUser systemUser = FolioUser.systemUser(user.getI18n());
                    startTime = System.currentTimeMillis();
                    defaultFolio = folioDao.persist(systemUser, fields);
                    logDebug("\tUpdated default folio (" + (System.currentTimeMillis() - startTime) + " ms)");

                    startTime = System.currentTimeMillis();
                    // Only an EXPORT format is created here. The format updates look the format up
                    // by type, so this row must exist before any EXPORT format update.
                    folioFormatDao.persist(systemUser, FolioFormat.createFieldsMap(
                            FormatType.EXPORT, "yyyy/MM/dd", NumberFormat.getSystemGrouping(), NumberFormat.getSystemDecimal(), defaultFolio.getId()));
                    logDebug("\tUpdated default folio formats (" + (System.currentTimeMillis() - startTime) + " ms)");

                    startTime = System.currentTimeMillis();
                    // The folio's working days are derived from the time tracking settings; with 5
                    // days per week and 8 hours per day the call becomes
                    // Folio.defaultWorkingDays(5, 8).
                    workingDayDao.updateWorkingDays(systemUser, defaultFolio.getId(),
                            Folio.defaultWorkingDays(timeTrackingConfiguration.get().getDaysPerWeek(), timeTrackingConfiguration.get().getDefaultHoursPerDay()));
                    logDebug("\tUpdated working days (" + (System.currentTimeMillis() - startTime) + " ms)");

                    startTime = System.currentTimeMillis();
                    // The reset comes after all three writes, so a following load sees the folio
                    // together with its format and working days.
                    folioDao.resetCachedDefaultFolio();
                    logDebug("\tReset cached folio (" + (System.currentTimeMillis() - startTime) + " ms)");
                } else {
                    // An existing folio only has its workload scheme id checked; no missing format
                    // or working-day rows are created on this path.
                    ensureWorkloadSchemeExists(defaultFolio);
                    logDebug("\tEnsured workload scheme exists (" + (System.currentTimeMillis() - startTime) + " ms)");
                }

                return ServiceOutcomeImpl.ok(defaultFolio);
            }
        });
    }

    /**
     * Kept for callers of the older name; it delegates to getFolioCustomFieldsWithDefaultDisplay.
     */
    @Deprecated
    @Override
    public ServiceOutcome<CustomFieldGroup> getFolioCustomFields(FolioUser user) {
        return getFolioCustomFieldsWithDefaultDisplay(user);
    }

    /**
     * Builds the FOLIO custom field group for the default folio using the fields' default display
     * settings.
     */
    @Override
    public ServiceOutcome<CustomFieldGroup> getFolioCustomFieldsWithDefaultDisplay(final FolioUser user) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<CustomFieldGroup>>() {
            @Override
            public ServiceOutcome<CustomFieldGroup> execute() throws Exception {
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(folioFactory.buildCustomFieldGroup(user, defaultFolio.getReturnedValue(), CustomFieldType.FOLIO));
            }
        });

    }

    /**
     * Builds the custom field group with the calling user's display choices applied by the factory
     * instead of the default display.
     */
    @Override
    public ServiceOutcome<CustomFieldGroup> getFolioCustomFieldsWithUserDisplay(final FolioUser user) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<CustomFieldGroup>>() {
            @Override
            public ServiceOutcome<CustomFieldGroup> execute() throws Exception {
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(folioFactory.buildFolioCustomFieldGroupWithUserDisplay(user, defaultFolio.getReturnedValue()));
            }
        });

    }

    /**
     * Searches stored folio custom fields by partial name only; the default folio is not loaded,
     * and dynamic fields are added only by findFolioDynamicFields.
     */
    @Override
    public ServiceOutcome<List<CustomFieldEntry>> findFolioCustomFields(final FolioUser user, final String query) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<List<CustomFieldEntry>>>() {
            @Override
            public ServiceOutcome<List<CustomFieldEntry>> execute() throws Exception {
                return ServiceOutcomeImpl.ok(folioFactory.buildFolioCustomFieldEntriesWithDefaultDisplay(folioCustomFieldDao.findByPartialName(query)));
            }
        });
    }

    /**
     * Appends matching DynamicField constants to the stored custom fields found by name, so
     * findByPartialName must return a list that accepts add.
     */
    @Override
    public ServiceOutcome<List<CustomFieldEntry>> findFolioDynamicFields(FolioUser user, final String query) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<List<CustomFieldEntry>>>() {
            @Override
            public ServiceOutcome<List<CustomFieldEntry>> execute() throws Exception {
                List<FolioCustomField> fields = folioCustomFieldDao.findByPartialName(query);

                Locale locale = user.getI18n().getLocale();
                for (DynamicField dynamicField : DynamicField.values()) {
                    // Both sides are lowercased with the user's locale: query Stat matches a
                    // constant named STATUS_X because stat occurs in status_x, and an empty or
                    // null query matches every constant.
                    if (StringUtils.isEmpty(query) || dynamicField.name().toLowerCase(locale).contains(query.toLowerCase(locale))) {
                        fields.add(dynamicField.toFolioCustomField(user.getI18n()));
                    }
                }

                return ServiceOutcomeImpl.ok(folioFactory.buildFolioCustomFieldEntriesWithDefaultDisplay(fields));
            }
        });
    }

    @Override
    public ServiceOutcome<CustomFieldEntry> getDefaultRankingField(final FolioUser user) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<CustomFieldEntry>>() {
            @Override
            public ServiceOutcome<CustomFieldEntry> execute() throws Exception {
                CustomFieldEntry entry = new CustomFieldEntry();
                FolioCustomField rankingField = folioDao.getDefaultRankingCustomField();
                if (rankingField != null) {
                    entry.id = rankingField.getId();
                    entry.name = rankingField.getName();
                    entry.descOrder = rankingField.isDescendant();
                } else {
                    entry.id = -1L;
                    entry.name = user.getI18n().getText("kt.folio.default");
                    entry.descOrder = true;
                }
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Validates the new field against the default folio's id, sorts entry.options in place with
     * AlphaNumericComparator so the joined options string is stored in that order, treats a null
     * display as false, and replies with the reloaded custom field group.
     */
    @Override
    public ServiceOutcome<CustomFieldGroup> addFolioCustomField(final FolioUser user, final CustomFieldEntry entry) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<CustomFieldGroup>>() {
            @Override
            public ServiceOutcome<CustomFieldGroup> execute() throws Exception {
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }
                Folio folio = defaultFolio.getReturnedValue();
                ErrorCollection errorCollection = folioValidator.validateFolioCustomField(user, folio.getId(), entry);
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                if (entry.options != null) {
                    // The sort changes the caller's list itself, not a copy.
                    Collections.sort(entry.options, new AlphaNumericComparator());
                }
                boolean display = entry.display != null ? entry.display : false;
                folioCustomFieldDao.persist(user, FolioCustomField.createFieldsMap(entry.name, folio.getId(), entry.style.name(),
                        CollectionUtils.listToPipeSeparatedString(entry.options), false, display, false));
                folioDao.resetCachedDefaultFolio();

                ServiceOutcome<Folio> serviceOutcome = getDefaultFolio(user);
                if (!serviceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(serviceOutcome.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(folioFactory.buildCustomFieldGroup(user, serviceOutcome.getReturnedValue(), CustomFieldType.FOLIO));
            }
        });
    }

    /**
     * Passes the default folio's id and the chosen field id to folioCustomFieldDao.updateRanking,
     * then replies with the reloaded custom field group.
     */
    @Override
    public ServiceOutcome<CustomFieldGroup> updateRanking(final FolioUser user, final Long id) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<CustomFieldGroup>>() {
            @Override
            public ServiceOutcome<CustomFieldGroup> execute() throws Exception {
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }
                Folio folio = defaultFolio.getReturnedValue();

                folioCustomFieldDao.updateRanking(user, folio.getId(), id);
                folioDao.resetCachedDefaultFolio();

                ServiceOutcome<Folio> serviceOutcome = getDefaultFolio(user);
                if (!serviceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(serviceOutcome.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(folioFactory.buildCustomFieldGroup(user, serviceOutcome.getReturnedValue(), CustomFieldType.FOLIO));
            }
        });
    }

    /**
     * Writes and resets the cache only when the stored value differs from the request; the reply
     * is built from the in-memory folio in either case.
     */
    @Override
    public ServiceOutcome<FolioRequestEntry> updateHidingPortfoliosWithNoVisibleFolios(final FolioUser user, final boolean hidePortfoliosWithNoVisibleFolios) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<FolioRequestEntry>>() {
            @Override
            public ServiceOutcome<FolioRequestEntry> execute() throws Exception {
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }

                Folio globalConfiguration = defaultFolio.getReturnedValue();

                if (globalConfiguration.isHidingEmptyPortfolios() != hidePortfoliosWithNoVisibleFolios) {
                    globalConfiguration.setHidingEmptyPortfolios(hidePortfoliosWithNoVisibleFolios);
                    folioDao.update(user, globalConfiguration);
                    folioDao.resetCachedDefaultFolio();
                }

                return ServiceOutcomeImpl.ok(folioFactory.buildFolioRequestEntry(user, globalConfiguration));
            }
        });
    }

    /**
     * Reads the hiding flag from the default folio for getFolioPermissions and other callers.
     */
    @Override
    public ServiceOutcome<Boolean> isHidingPortfoliosWithNoVisibleFolios(final FolioUser user) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    // On failure the errors are paired with true rather than null, so a caller
                    // reading the value without checking validity gets true; getFolioPermissions
                    // checks validity first.
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), true);
                }

                Folio globalConfiguration = defaultFolio.getReturnedValue();
                return ServiceOutcomeImpl.ok(globalConfiguration.isHidingEmptyPortfolios());
            }
        });
    }

    /**
     * Changes the sort order of field id directly, with no default folio loaded beforehand, then
     * resets the cache and replies with the reloaded custom field group.
     */
    @Override
    public ServiceOutcome<CustomFieldGroup> updateRankingSort(final FolioUser user, final Long id, final boolean descOrder) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<CustomFieldGroup>>() {
            @Override
            public ServiceOutcome<CustomFieldGroup> execute() throws Exception {
                folioCustomFieldDao.updateRankingSort(user, id, descOrder);
                folioDao.resetCachedDefaultFolio();

                ServiceOutcome<Folio> serviceOutcome = getDefaultFolio(user);
                if (!serviceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(serviceOutcome.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(folioFactory.buildCustomFieldGroup(user, serviceOutcome.getReturnedValue(), CustomFieldType.FOLIO));
            }
        });
    }

    @Override
    public ServiceOutcome<FolioAccountingEntry> updateFiscalYear(final FolioUser user, final FolioRequestEntry updateRequest) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<FolioAccountingEntry>>() {
            @Override
            public ServiceOutcome<FolioAccountingEntry> execute() throws Exception {
                // The fiscal year string is parsed before the folio is loaded, so any exception
                // from parseToDate surfaces before anything is written.
                LocalDate fiscalYear = datePickerHelper.parseToDate(updateRequest.fiscalYear);
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }
                Folio defaultFolioReturnedValue = defaultFolio.getReturnedValue();
                defaultFolioReturnedValue.setFiscalYear(fiscalYear);
                folioDao.update(user, defaultFolioReturnedValue);
                folioDao.resetCachedDefaultFolio();

                ServiceOutcome<Folio> serviceOutcome = getDefaultFolio(user);
                return ServiceOutcomeImpl.ok(buildAccountingEntry(user, serviceOutcome.getReturnedValue()));
            }
        });
    }

    /**
     * Lambda form of CommandWithReturn: lists every stored currency and marks the entry editable
     * only for folio super admins.
     */
    @Override
    public ServiceOutcome<CurrenciesConfigurationEntry> getCurrencies(FolioUser user) {
        return doWithUserWithAccessFolioPermission(user, () -> {
            List<Currency> currencies = currencyAOService.getAllCurrencies();
            CurrenciesConfigurationEntry currenciesConfigurationEntry = new CurrenciesConfigurationEntry();
            currenciesConfigurationEntry.setCurrencies(currencies);
            currenciesConfigurationEntry.canEdit = user.isFolioSuperAdmin();
            return ServiceOutcomeImpl.ok(currenciesConfigurationEntry);
        });
    }

    @Override
    public ServiceOutcome<CurrenciesConfigurationEntry> createCurrency(FolioUser user, CurrencyBean currency) {
        // normalize runs before the permission helper is called, so a null currency throws here,
        // before any permission check.
        CurrencyBean normalizedCurrency = currency.normalize();
        return doWithUserWithGlobalSettingsEditPermission(user, () -> {
            // The normalized bean is what gets validated and stored, so both steps see the same
            // values.
            ErrorCollection validationResult = currencyValidator.validateNewCurrency(user, normalizedCurrency);
            if (validationResult.hasAnyErrors()) {
                return ServiceOutcomeImpl.from(validationResult);
            }

            currencyAOService.addCurrency(user, normalizedCurrency.toModel());
            // After a successful add, the reply is the full currency list from getCurrencies.
            return getCurrencies(user);
        });
    }

    @Override
    public ServiceOutcome<CurrenciesConfigurationEntry> deleteCurrency(FolioUser user, Long currencyId) {
        // Removes the currency by id without validation or a folio check, then replies with the
        // remaining currency list.
        return doWithUserWithGlobalSettingsEditPermission(user, () -> {
            currencyAOService.removeCurrency(currencyId);
            return getCurrencies(user);
        });
    }

    @Override
    public ServiceOutcome<CurrenciesConfigurationEntry> updateCurrency(FolioUser user, CurrencyBean currency) {
        // Normalized before the permission helper runs, as in createCurrency.
        CurrencyBean normalizedCurrency = currency.normalize();
        return doWithUserWithGlobalSettingsEditPermission(user, () -> {
            ErrorCollection validationResult = currencyValidator.validateChangedCurrency(user, normalizedCurrency);
            if (validationResult.hasAnyErrors()) {
                return ServiceOutcomeImpl.from(validationResult);
            }

            Optional<Currency> updatedCurrency = currencyAOService.updateCurrency(user, normalizedCurrency.toModel());
            // An empty Optional means no stored currency had the bean's id and becomes a NOT_FOUND
            // error; for id 42 the message reads "Currency with id 42 not found".
            if (!updatedCurrency.isPresent()) {
                SimpleErrorCollection errors = new SimpleErrorCollection();
                // The id in the message comes from the bean as received, not from the normalized
                // copy.
                errors.addErrorMessage("Currency with id " + currency.id + " not found", ErrorCollection.Reason.NOT_FOUND);
                return ServiceOutcomeImpl.from(errors);
            }

            return getCurrencies(user);
        });
    }

    /**
     * Validates the entry against the default folio, then finds the field among that folio's own
     * custom fields, so an id from another folio gives NOT_FOUND. Name, ranking, display,
     * required, sort order, style and options are copied from the entry before the single DAO
     * update.
     */
    @Override
    public ServiceOutcome<CustomFieldGroup> updateFolioCustomField(final FolioUser user, final CustomFieldEntry entry) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<CustomFieldGroup>>() {
            @Override
            public ServiceOutcome<CustomFieldGroup> execute() throws Exception {
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }
                Folio folio = defaultFolio.getReturnedValue();
                ErrorCollection errorCollection = folioValidator.validateFolioCustomField(user, folio.getId(), entry);
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                FolioCustomField folioCustomField = folio.getFolioCustomField(entry.id);
                if (folioCustomField == null) {
                    return ServiceOutcomeImpl.error(user.getI18n().getText("kt.field.error.none"), ErrorCollection.Reason.NOT_FOUND);
                }
                folioCustomField.setName(entry.name);
                folioCustomField.setRanking(entry.ranking);
                folioCustomField.setDisplay(entry.display);
                folioCustomField.setRequired(entry.required);
                folioCustomField.setDescendant(entry.descOrder);
                folioCustomField.setStyle(entry.style.name());

                if (entry.options != null) {
                    // The sort changes entry.options in place before they are joined and stored,
                    // as in addFolioCustomField.
                    Collections.sort(entry.options, new AlphaNumericComparator());
                }
                folioCustomField.setOptions(CollectionUtils.listToPipeSeparatedString(entry.options));
                folioCustomFieldDao.update(user, folioCustomField);
                folioDao.resetCachedDefaultFolio();

                ServiceOutcome<Folio> serviceOutcome = getDefaultFolio(user);
                if (!serviceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(serviceOutcome.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(folioFactory.buildCustomFieldGroup(user, serviceOutcome.getReturnedValue(), CustomFieldType.FOLIO));
            }
        });
    }

    /**
     * Switches a custom field between SELECT and TEXT, choosing the new style from the style sent
     * in the entry rather than the stored one; the field must belong to the default folio.
     */
    @Override
    public ServiceOutcome<CustomFieldGroup> convertFolioCustomField(FolioUser user, CustomFieldEntry entry) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<CustomFieldGroup>>() {
            @Override
            public ServiceOutcome<CustomFieldGroup> execute() throws Exception {
                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }
                Folio folio = defaultFolio.getReturnedValue();

                FolioCustomField folioCustomField = folio.getFolioCustomField(entry.id);
                if (folioCustomField == null) {
                    return ServiceOutcomeImpl.error(user.getI18n().getText("kt.field.error.none"), ErrorCollection.Reason.NOT_FOUND);
                }

                // Switching on a null style throws NullPointerException, and any style other than
                // SELECT is converted to SELECT.
                switch (entry.style) {
                    case SELECT:
                        folioCustomField.setStyle(CustomFieldStyle.TEXT.name());
                        folioCustomField.setOptions(null);
                        break;
                    default:
                        folioCustomField.setStyle(CustomFieldStyle.SELECT.name());
                        // The options of the new SELECT field are all values already entered for
                        // the field, sorted with AlphaNumericComparator, so existing data stays
                        // selectable.
                        List<String> options = Lists.newArrayList(folioCustomFieldDao.getAllValues(entry.id));
                        Collections.sort(options, new AlphaNumericComparator());
                        folioCustomField.setOptions(CollectionUtils.listToPipeSeparatedString(options));
                        break;
                }

                folioCustomFieldDao.update(user, folioCustomField);
                folioDao.resetCachedDefaultFolio();

                ServiceOutcome<Folio> serviceOutcome = getDefaultFolio(user);
                if (!serviceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(serviceOutcome.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(folioFactory.buildCustomFieldGroup(user, serviceOutcome.getReturnedValue(), CustomFieldType.FOLIO));
            }
        });
    }

    /**
     * Soft-deletes the field, then removes dynamic portfolios built on it and its use as a ranking
     * field before resetting the cache; no default folio is loaded first.
     */
    @Override
    public ServiceOutcome<CustomFieldGroup> deleteFolioCustomField(final FolioUser user, final Long id) {
        return doWithUserWithGlobalSettingsEditPermission(user, new CommandWithReturn<ServiceOutcome<CustomFieldGroup>>() {
            @Override
            public ServiceOutcome<CustomFieldGroup> execute() throws Exception {
                folioCustomFieldDao.softDelete(user, id);
                portfolioDao.removeDynamicPortfoliosFor(id);
                portfolioDao.removeRankingField(id);
                folioDao.resetCachedDefaultFolio();

                ServiceOutcome<Folio> defaultFolio = getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(folioFactory.buildCustomFieldGroup(user, defaultFolio.getReturnedValue(), CustomFieldType.FOLIO));
            }
        });
    }

    /**
     * Wraps the factory's accounting entry, setting canEdit from super admin status and folioId to
     * -1L.
     */
    private FolioAccountingEntry buildAccountingEntry(FolioUser user, Folio defaultFolio) {
        FolioAccountingEntry entry = folioFactory.buildAccountingEntry(user, defaultFolio);
        entry.canEdit = user.isFolioSuperAdmin();
        entry.folioId = -1L;
        return entry;
    }

    /**
     * Wraps the factory's working-days entry with the same canEdit and folioId -1L settings.
     */
    private WorkingDaysEntry buildFolioWorkingDaysEntry(FolioUser user, Folio defaultFolio) {
        WorkingDaysEntry entry = folioFactory.buildFolioWorkingDaysEntry(user, defaultFolio);
        entry.canEdit = user.isFolioSuperAdmin();
        entry.folioId = -1L;
        return entry;
    }

    /**
     * Wraps the factory's format entry with the same canEdit and folioId -1L settings.
     */
    private FormatEntry buildFormattingEntry(FolioUser user, Folio defaultFolio) {
        FormatEntry entry = folioFactory.buildFormatEntry(user, defaultFolio);
        entry.canEdit = user.isFolioSuperAdmin();
        entry.folioId = -1L;
        return entry;
    }

    /**
     * Maps each permission group to a GroupEntry flagged with whether Jira knows a group of that
     * name, and marks the entry as global with folioId -1L.
     */
    private FolioUserGroupEntry buildFolioUserGroups(final List<PermissionGroup> groups) {
        FolioUserGroupEntry entry = new FolioUserGroupEntry();
        entry.folioId = -1L;
        for (PermissionGroup group : groups) {
            entry.groups.add(new GroupEntry(group.getName(), jiraService.isJiraGroup(group.getName())));
        }
        return entry;
    }

    /**
     * One FolioConfigUserEntry per admin, in list order, each built from the admin's user key for
     * the logged-in user; the same row can appear in both the admin and rates lists.
     */
    private FolioAdminsEntry buildFolioAdmins(FolioUser loggedInUser, final List<FolioAdmin> admins) {
        FolioAdminsEntry entry = new FolioAdminsEntry();
        entry.folioId = -1L;
        for (FolioAdmin admin : admins) {
            FolioConfigUserEntry folioAdmin = new FolioConfigUserEntry();
            folioAdmin.user = userFactory.buildUserEntry(loggedInUser, admin.getUserKey());

            // do not show filters
            folioAdmin.filter = SavedFilterEntry.EMPTY;
            entry.admins.add(folioAdmin);
        }
        return entry;
    }

    /**
     * Linear search by exact, case-sensitive name; returns the first matching group, or null when
     * none matches or the list is empty.
     */
    private PermissionGroup getGroup(final List<PermissionGroup> groups, final String groupName) {
        for (PermissionGroup group : groups) {
            if (group.getName().equals(groupName)) {
                return group;
            }
        }

        return null;
    }

    /**
     * Lists every Jira user group; isJiraGroup is asked once per group name, costing one extra
     * lookup per group.
     */
    private FolioUserGroupEntry buildAllUserGroups() {
        FolioUserGroupEntry folioUserGroupEntry = new FolioUserGroupEntry();
        for (Group group : jiraService.getAllJiraUserGroups()) {
            folioUserGroupEntry.groups.add(new GroupEntry(group.getName(), jiraService.isJiraGroup(group.getName())));
        }

        return folioUserGroupEntry;
    }

    /**
     * Returns an empty SimpleErrorCollection when the group exists, so callers test hasAnyErrors
     * rather than null.
     */
    private ErrorCollection assertIsValidGroup(FolioUser user, String group) {
        if (!jiraService.isJiraGroup(group)) {
            return ErrorCollectionUtils.anErrorMessage(user.getI18n().getText("kt.folio.invalid.group"), ErrorCollection.Reason.NOT_FOUND);
        }

        return new SimpleErrorCollection();
    }

    /**
     * Returns an empty SimpleErrorCollection when Jira knows the user key, otherwise a NOT_FOUND
     * error with the localized invalid-user message.
     */
    private ErrorCollection assertIsValidUser(FolioUser user, String userKey) {
        if (!jiraService.isJiraUser(userKey)) {
            return ErrorCollectionUtils.anErrorMessage(user.getI18n().getText("kt.folio.invalid.user"), ErrorCollection.Reason.NOT_FOUND);
        }

        return new SimpleErrorCollection();
    }

    /**
     * A null scheme id is left alone; an id that no longer resolves is replaced with the default
     * scheme's id.
     */
    private void ensureWorkloadSchemeExists(Folio defaultFolio) {
        if (defaultFolio.getWorkloadSchemeId() == null) {
            return;
        }
        if (workloadService.getScheme(defaultFolio.getWorkloadSchemeId()) == null) {
            defaultFolio.setWorkloadSchemeId(workloadService.getDefaultScheme().getId());
            // The update is made with a null user, since this repair runs inside a read and has no
            // acting user of its own.
            folioDao.update(null, defaultFolio);
            folioDao.resetCachedDefaultFolio();
        }
    }

}
