/*
 * Applies one setting change at a time to a folio and answers with a freshly built view of the
 * edited section, such as scope, accounting, format, permissions or working days. Most public
 * methods run their body as a command passed to a doWithUser helper named after the permission it
 * needs: access, browse, update, edit or synched edit. A mutating body usually validates its input
 * first and returns the error collection without touching the folio. Otherwise it changes the
 * folio in memory, persists it through saveFolio, which also publishes a FolioUpdatedEvent, resets
 * caches where derived figures depend on the change, stores a history entry and rebuilds the
 * response through folioFactory. Rescheduling chains a period update with optional shifts of
 * planned expenses, revenues and efforts, and gathers their errors into one outcome.
 */
package com.pridedor.folio.service.folio;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.sharing.SharedEntity;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.budget.api.event.FolioUpdatedEvent;
import com.pridedor.folio.model.CompletionRatioMethod;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioDtoBuilder;
import com.pridedor.folio.model.FolioFormat;
import com.pridedor.folio.model.FolioFormatDao;
import com.pridedor.folio.model.FormatType;
import com.pridedor.folio.model.NwdDao;
import com.pridedor.folio.model.StatusDao;
import com.pridedor.folio.model.TaskProgressMethod;
import com.pridedor.folio.model.WorkingDay;
import com.pridedor.folio.model.WorkingDayDao;
import com.pridedor.folio.model.customfield.CustomFieldStyle;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.foliocustomfield.FolioCustomField;
import com.pridedor.folio.model.foliocustomfield.FolioCustomFieldDao;
import com.pridedor.folio.model.permission.FolioAdmin;
import com.pridedor.folio.model.permission.FolioAdminDao;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.time.WorkingSchedule;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.p2.service.jira.JIRAServiceImpl;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.ExpenseService;
import com.pridedor.folio.service.api.FolioEditService;
import com.pridedor.folio.service.api.FolioHistoryService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.GlobalConfigurationService;
import com.pridedor.folio.service.api.TeamService;
import com.pridedor.folio.service.api.WorkedHoursService;
import com.pridedor.folio.service.customfield.CustomFieldFactory;
import com.pridedor.folio.service.customfield.CustomFieldValidator;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.web.client.agile.AgileService;
import com.pridedor.folio.web.rest.ValueEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldGroup;
import com.pridedor.folio.web.rest.folio.FolioEntry;
import com.pridedor.folio.web.rest.folio.FolioListEntry;
import com.pridedor.folio.web.rest.folio.FolioRequestEntry;
import com.pridedor.folio.web.rest.folio.FolioResource;
import com.pridedor.folio.web.rest.folio.JIRACustomFieldEntry;
import com.pridedor.folio.web.rest.folio.config.CustomFieldValues;
import com.pridedor.folio.web.rest.folio.config.FolioAccountingEntry;
import com.pridedor.folio.web.rest.folio.config.FolioCustomFields;
import com.pridedor.folio.web.rest.folio.config.FolioEditEntry;
import com.pridedor.folio.web.rest.folio.config.FormatEntry;
import com.pridedor.folio.web.rest.folio.config.LabelEntry;
import com.pridedor.folio.web.rest.folio.config.PermissionEntry;
import com.pridedor.folio.web.rest.folio.config.ScopeEntry;
import com.pridedor.folio.web.rest.folio.config.StatusEntry;
import com.pridedor.folio.web.rest.folio.team.TeamEntry;
import com.pridedor.folio.web.rest.tempo.WorkingDaysEntry;
import com.pridedor.folio.web.rest.tempo.WorkloadDayEntry;
import com.pridedor.platform.api.event.EventPublisher;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioEditServiceImpl extends AbstractResultService implements FolioEditService {
    /**
     * Message key, translated through the user's i18n, that reschedule returns as an error when
     * the folio is already closed; nothing is changed in that case.
     */
    private static final String RESCHEDULE_ERROR_FOLIO_CLOSED = "kt.folio.operations.reschedule.error.folio.closed";
    @Autowired
    private FolioAdminDao folioAdminDao;
    @Autowired
    private WorkingDayDao workingDayDao;
    @Autowired
    private NwdDao nwdDao;
    @Autowired
    private StatusDao statusDao;
    @Autowired
    private ExpenseService expenseService;
    @Autowired
    private CustomFieldValidator customFieldValidator;
    @Autowired
    private FolioCustomFieldDao folioCustomFieldDao;
    @Autowired
    private FolioFormatDao folioFormatDao;
    /**
     * Source of most input checks here; each check returns an ErrorCollection, and callers test
     * hasAnyErrors before changing any state.
     */
    @Autowired
    private FolioValidator folioValidator;
    @Autowired
    FolioFilterFactory folioFilterFactory;
    /**
     * Builds the response entries (scope, accounting, format, permission, working days, request
     * and edit entries) from the folio after each change.
     */
    @Autowired
    private FolioFactory folioFactory;
    @Autowired
    private CustomFieldFactory customFieldFactory;
    @Autowired
    private FolioHistoryService folioHistoryService;
    @Autowired
    private GlobalConfigurationService globalConfigurationService;
    @Autowired
    private WorkedHoursService workedHoursService;
    @Autowired
    private FolioService folioService;
    /**
     * Supplies the earned value resolver, per user and folio, that every buildScopeEntry and
     * buildFolioEditEntry call in this class receives alongside the folio.
     */
    @Autowired
    private EarnedValueResolverProvider earnedValueResolverProvider;
    /**
     * Synchronizes a folio with its agile board; its outcome is unwrapped with get() and the
     * result replaces the argument wherever board-linked data is shown.
     */
    @Autowired
    private AgileService agileService;
    @Autowired
    private TeamService teamService;
    /**
     * Receives the FolioUpdatedEvent that saveFolio publishes after each folio update through the
     * DAO.
     */
    @Autowired
    private EventPublisher eventPublisher;

    /**
     * Needs only access-folio permission. The default folio is fetched first because its folio
     * custom field definitions are passed into the list entry; if that lookup fails its errors are
     * returned and neither team synchronization nor the cache reset happens. The steps then run in
     * a fixed order: synchronize teams, reset caches, build the entry.
     */
    @Override
    public ServiceOutcome<FolioListEntry> resetFolioCaches(final FolioUser user, final Folio folio) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<FolioListEntry>>() {
            @Override
            public ServiceOutcome<FolioListEntry> execute() throws Exception {
                ServiceOutcome<Folio> outcome = globalConfigurationService.getDefaultFolio(user);
                if (!outcome.isValid()) {
                    return ServiceOutcomeImpl.from(outcome.getErrorCollection(), null);
                }

                Folio defaultFolio = outcome.getReturnedValue();

                // Runs before resetCaches, so the reset happens after the teams have been
                // synchronized for this folio.
                teamService.synchronizeTeams(user, folio);

                resetCaches(user, folio);
                return ServiceOutcomeImpl.ok(folioFactory.buildFolioListEntry(user, folio, defaultFolio.getFolioCustomFields()));
            }
        });
    }

    /**
     * Synchronizes the folio with its agile board before building the scope view; both the entry
     * and the earned value resolver are built from the synchronized folio rather than from the
     * argument.
     */
    @Override
    public ServiceOutcome<ScopeEntry> getScopeConfig(final FolioUser user, final Folio folio) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<ScopeEntry>>() {
            @Override
            public ServiceOutcome<ScopeEntry> execute() throws Exception {
                ServiceOutcome<Folio> synchronizedFolio = agileService.synchronizeFolio(user, folio);

                ScopeEntry entry = folioFactory.buildScopeEntry(user, synchronizedFolio.get(),
                        earnedValueResolverProvider.getEarnedValueResolver(user, synchronizedFolio.get()));
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Builds one custom field group per type in the order ACTUAL, REVENUE, TEAM. The canEdit flag
     * is computed for the requesting user on each call from isOpenForEditionBy.
     */
    @Override
    public ServiceOutcome<FolioCustomFields> getFolioCustomFields(final FolioUser user, final Folio folio) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<FolioCustomFields>>() {
            @Override
            public ServiceOutcome<FolioCustomFields> execute() throws Exception {
                FolioCustomFields entry = new FolioCustomFields();
                entry.customFieldGroups.add(folioFactory.buildCustomFieldGroup(user, folio, CustomFieldType.ACTUAL));
                entry.customFieldGroups.add(folioFactory.buildCustomFieldGroup(user, folio, CustomFieldType.REVENUE));
                entry.customFieldGroups.add(folioFactory.buildCustomFieldGroup(user, folio, CustomFieldType.TEAM));
                entry.canEdit = folio.isOpenForEditionBy(user);
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * The pseudo id owner, matched case-insensitively, lists every folio owner as a user entry.
     * Any other id must parse as a Long naming a folio custom field; Long.valueOf throws
     * NumberFormatException for anything else, including a null id. An unknown numeric id yields
     * an entry carrying only the id, with no name, style or values.
     */
    @Override
    public ServiceOutcome<CustomFieldValues> getFolioFieldValues(final FolioUser user, final String fieldId) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<CustomFieldValues>>() {
            @Override
            public ServiceOutcome<CustomFieldValues> execute() throws Exception {
                CustomFieldValues values = new CustomFieldValues();
                values.id = fieldId;

                if (fieldId.equalsIgnoreCase("owner")) {
                    values.name = user.getI18n().getText("kt.folio.owner");
                    // Style is set inside the loop, so with no owners the loop never runs and the
                    // style stays at the entry's default while the name is still filled.
                    for (String ownerUsername : folioDao.getAllOwners()) {
                        values.values.add(userFactory.buildUserEntry(user, ownerUsername));
                        values.style = CustomFieldStyle.USER;
                    }

                } else {
                    // Reached for every id other than owner; the id is parsed here.
                    FolioCustomField field = folioCustomFieldDao.getFolioCustomField(Long.valueOf(fieldId));
                    if (field != null) {
                        // Existing values for the field are supplied by the custom field factory
                        // and appended to the entry's value list.
                        List<ValueEntry> optionEntry = customFieldFactory.getCustomFieldExistingValues(user, field);
                        values.values.addAll(optionEntry);
                        values.name = field.getName();
                        values.style = field.getFieldStyle();
                    }
                }

                return ServiceOutcomeImpl.ok(values);
            }
        });
    }

    /**
     * Needs update permission. Adding a label also clears the all-progressively-earned flag, so
     * after this call the folio earns progressively only through its labels. The label goes into
     * the folio's label collection as sent; whether a duplicate is kept depends on that
     * collection. The change is saved, a history entry stored, and the scope entry rebuilt with a
     * fresh resolver.
     */
    @Override
    public ServiceOutcome<ScopeEntry> addProgressivelyEarnedLabel(final FolioUser user, final Folio folio, final LabelEntry labelEntry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<ScopeEntry>>() {
            @Override
            public ServiceOutcome<ScopeEntry> execute() throws Exception {
                folio.getProgressivelyEarnedLabels().add(labelEntry.label);
                // Set after the label is added and before saving, so one save persists both the
                // new label and the cleared flag.
                folio.setAllProgressivelyEarned(false);
                saveFolio(user, folio);

                folioHistoryService.storeFolio(user, folio.getId());

                ScopeEntry entry = folioFactory.buildScopeEntry(user, folio, earnedValueResolverProvider.getEarnedValueResolver(user, folio));
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Leaves the all-progressively-earned flag as it was, so removing the last label does not
     * switch the folio into all mode. Removing a label that is not present still saves the folio
     * and stores a history entry.
     */
    @Override
    public ServiceOutcome<ScopeEntry> deleteProgressivelyEarnedLabel(final FolioUser user, final Folio folio, final String label) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<ScopeEntry>>() {
            @Override
            public ServiceOutcome<ScopeEntry> execute() throws Exception {
                folio.getProgressivelyEarnedLabels().remove(label);
                saveFolio(user, folio);

                folioHistoryService.storeFolio(user, folio.getId());

                ScopeEntry entry = folioFactory.buildScopeEntry(user, folio, earnedValueResolverProvider.getEarnedValueResolver(user, folio));
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Turning all on clears the label list first, so through this path the folio never keeps
     * labels while in all mode; turning it off keeps existing labels. Example: labels {a, b} with
     * all=true gives labels {} and flag true, while all=false leaves {a, b} and sets the flag
     * false.
     */
    @Override
    public ServiceOutcome<ScopeEntry> saveProgressivelyEarned(final FolioUser user, final Folio folio, final boolean all) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<ScopeEntry>>() {
            @Override
            public ServiceOutcome<ScopeEntry> execute() throws Exception {
                if (all) {
                    folio.getProgressivelyEarnedLabels().clear();
                }

                folio.setAllProgressivelyEarned(all);
                saveFolio(user, folio);

                folioHistoryService.storeFolio(user, folio.getId());

                ScopeEntry entry = folioFactory.buildScopeEntry(user, folio, earnedValueResolverProvider.getEarnedValueResolver(user, folio));
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Needs edit permission rather than update permission. A null method name clears the setting;
     * any other string must match a TaskProgressMethod constant exactly, otherwise valueOf throws
     * IllegalArgumentException before anything is saved.
     */
    @Override
    public ServiceOutcome<ScopeEntry> saveTaskProgressMethod(final FolioUser user, final Folio folio, final String taskProgressMethod) {
        return doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<ScopeEntry>>() {
            @Override
            public ServiceOutcome<ScopeEntry> execute() throws Exception {
                folio.setTaskProgressMethod(taskProgressMethod != null ? TaskProgressMethod.valueOf(taskProgressMethod) : null);
                saveFolio(user, folio);

                ScopeEntry entry = folioFactory.buildScopeEntry(user, folio, earnedValueResolverProvider.getEarnedValueResolver(user, folio));
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Needs update permission. Follows the same add, save, store-history order as the progressive
     * labels, but answers with the accounting view built from the folio.
     */
    @Override
    public ServiceOutcome<FolioAccountingEntry> addCapitalizedIssuesLabel(final FolioUser user, final Folio folio, final LabelEntry labelEntry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioAccountingEntry>>() {
            @Override
            public ServiceOutcome<FolioAccountingEntry> execute() throws Exception {
                folio.getCapitalizedIssuesLabels().add(labelEntry.label);
                saveFolio(user, folio);

                folioHistoryService.storeFolio(user, folio.getId());

                FolioAccountingEntry entry = folioFactory.buildAccountingEntry(user, folio);
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Removing a label that is not in the collection still saves the folio, which publishes an
     * update event, and stores a history entry.
     */
    @Override
    public ServiceOutcome<FolioAccountingEntry> deleteCapitalizedIssuesLabel(final FolioUser user, final Folio folio, final String label) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioAccountingEntry>>() {
            @Override
            public ServiceOutcome<FolioAccountingEntry> execute() throws Exception {
                folio.getCapitalizedIssuesLabels().remove(label);
                saveFolio(user, folio);

                folioHistoryService.storeFolio(user, folio.getId());

                FolioAccountingEntry entry = folioFactory.buildAccountingEntry(user, folio);
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Edits the folio's export format. The new decimal character is validated together with the
     * current grouping separator, so the pair is checked as a whole; on error the format is left
     * untouched and only the errors are returned.
     */
    @Override
    public ServiceOutcome<FormatEntry> updateDecimalSeparator(final FolioUser user, final Folio folio, final FormatType type, final char decimalSeparator) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<FormatEntry>>() {
            @Override
            public ServiceOutcome<FormatEntry> execute() throws Exception {
                ErrorCollection errorCollection = new SimpleErrorCollection();
                FolioFormat format = folio.getExportFormat();
                errorCollection.addErrorCollection(folioValidator.validateSeparator(user, decimalSeparator, format.getGroupingSeparator()));
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                format.setDecimalSeparator(decimalSeparator);
                folioFormatDao.update(user, format);
                // The formats are reinitialized on the folio after the DAO update, so the format
                // entry below is built from the stored format.
                folioDao.initializeFormats(folio);
                FormatEntry entry = folioFactory.buildFormatEntry(user, folio);
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * The same as updateDecimalSeparator with the roles swapped: the new grouping character is
     * validated against the existing decimal separator. Example: with decimal ',' a request for
     * grouping ',' reaches validateSeparator as the pair (',', ','), and any error it reports
     * stops the update.
     */
    @Override
    public ServiceOutcome<FormatEntry> updateGroupingSeparator(final FolioUser user, final Folio folio, final FormatType type, final char grouping) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<FormatEntry>>() {
            @Override
            public ServiceOutcome<FormatEntry> execute() throws Exception {
                ErrorCollection errorCollection = new SimpleErrorCollection();
                FolioFormat format = folio.getExportFormat();

                errorCollection.addErrorCollection(folioValidator.validateSeparator(user, grouping, format.getDecimalSeparator()));
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                format.setGroupingSeparator(grouping);
                folioFormatDao.update(user, format);
                folioDao.initializeFormats(folio);
                FormatEntry entry = folioFactory.buildFormatEntry(user, folio);
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * The export format is only fetched once validateDateFormat has accepted the string, so a
     * rejected pattern never reads or changes the format.
     */
    @Override
    public ServiceOutcome<FormatEntry> updateDateFormat(final FolioUser user, final Folio folio, final FormatType type, final String dateFormat) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<FormatEntry>>() {
            @Override
            public ServiceOutcome<FormatEntry> execute() throws Exception {
                ErrorCollection errorCollection = folioValidator.validateDateFormat(user, dateFormat);
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                FolioFormat format = folio.getExportFormat();
                format.setDateFormat(dateFormat);
                folioFormatDao.update(user, format);
                folioDao.initializeFormats(folio);
                FormatEntry entry = folioFactory.buildFormatEntry(user, folio);
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * The single entry is validated as a one-element list. The converted value decides the action:
     * a non-blank string is stored under the entry's id and replaces any earlier value; a blank or
     * null one removes the key if present and otherwise writes nothing. The whole value map is
     * written back, not only the changed key. This path writes through folioCustomFieldDao rather
     * than saveFolio, so no FolioUpdatedEvent is published here.
     */
    @Override
    public ServiceOutcome<CustomFieldGroup> updateFolioCustomFieldValue(final FolioUser user, final Folio folio, final CustomFieldEntry entry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<CustomFieldGroup>>() {
            @Override
            public ServiceOutcome<CustomFieldGroup> execute() throws Exception {
                ErrorCollection validationResults = customFieldValidator.validateCustomFields(user, Collections.singletonList(entry));

                if (validationResults.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(validationResults, null);
                }

                Map<Long, String> folioCustomFieldValues = folio.getCustomFieldValues();
                String value = customFieldFactory.convertCustomFieldValue(user, entry);
                if (!StringUtils.isBlank(value)) {
                    // put overwrites any previous value for the same field id, so there is one
                    // stored value per field.
                    folioCustomFieldValues.put(entry.id, value);
                    folioCustomFieldDao.updateFolioCustomFieldValues(user, folio, folioCustomFieldValues);

                } else if (folioCustomFieldValues.containsKey(entry.id)) {
                    folioCustomFieldValues.remove(entry.id);
                    folioCustomFieldDao.updateFolioCustomFieldValues(user, folio, folioCustomFieldValues);
                }

                // Fetched after the write; if this lookup fails its errors are returned although
                // the new value is already persisted.
                ServiceOutcome<Folio> defaultFolio = globalConfigurationService.getDefaultFolio(user);
                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }

                CustomFieldGroup customFieldGroup = folioFactory.buildFolioCustomFieldValuesEntry(user, folio, defaultFolio.getReturnedValue());

                return ServiceOutcomeImpl.ok(customFieldGroup);
            }
        });
    }

    /**
     * Needs edit permission. Closed folios are refused before anything changes. The period is
     * updated first. The old start date is captured before that update mutates the folio, and the
     * shift services receive it as their reference point. Expense, revenue and effort shifts run
     * independently: a failure in one does not stop the others, and their errors are merged and
     * returned with the partly filled result.
     */
    @Override
    public ServiceOutcome<FolioResource.FolioRescheduleResult> reschedule(final FolioUser user, final Folio folio,
                                                            final FolioResource.FolioRescheduleRequest folioRescheduleRequest) {
        return doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioResource.FolioRescheduleResult>>() {
            @Override
            public ServiceOutcome<FolioResource.FolioRescheduleResult> execute() throws Exception {
                if (folio.isClosed()) {
                    return ServiceOutcomeImpl.error(user.getI18n().getText(RESCHEDULE_ERROR_FOLIO_CLOSED));
                }

                FolioResource.FolioRescheduleResult rescheduleResult = new FolioResource.FolioRescheduleResult(folioRescheduleRequest);
                // Must be read before updateFolioPeriod, which overwrites the folio's start date
                // in place.
                LocalDate originalStartDate = folio.getStartDate();

                ServiceOutcome<FolioRequestEntry> folioPeriodUpdateOutcome
                        = updateFolioPeriod(user, folio, folioRescheduleRequest.startDate, folioRescheduleRequest.endDate);
                if (!folioPeriodUpdateOutcome.isValid()) { // first potential error is folio date update
                    return ServiceOutcomeImpl.from(folioPeriodUpdateOutcome.getErrorCollection(), rescheduleResult);
                } else {
                    // Compared after the update, so folio.getStartDate() is already the new start.
                    // Example: moving only the end date leaves the start equal to
                    // originalStartDate, so the method returns here with every change flag left at
                    // its initial value.
                    if (DateUtils.compareDates(folio.getStartDate(), originalStartDate) == 0) {
                        // nothing more to be done
                        return ServiceOutcomeImpl.ok(rescheduleResult);
                    }
                }

                // remember aggregated errors to return them in the end
                ErrorCollection errors = new SimpleErrorCollection();
                // Each changed flag is copied only from a valid outcome, but the error collections
                // are merged either way, so an invalid outcome adds its errors while its flag
                // stays unset.
                if (folioRescheduleRequest.adjustExpensesStart) {
                    ServiceOutcome<Boolean> rescheduleExpensesOutcome =
                            expenseService.reschedulePlannedExpenses(user, folio, originalStartDate);
                    if (rescheduleExpensesOutcome.isValid()) {
                        rescheduleResult.expensesChanged = rescheduleExpensesOutcome.get();
                    }

                    ServiceOutcome<Boolean> rescheduleRevenuesOutcome =
                            expenseService.reschedulePlannedRevenues(user, folio, originalStartDate);
                    if (rescheduleRevenuesOutcome.isValid()) {
                        rescheduleResult.revenuesChanged = rescheduleRevenuesOutcome.get();
                    }

                    errors.addErrorCollection(rescheduleExpensesOutcome.getErrorCollection());
                    errors.addErrorCollection(rescheduleRevenuesOutcome.getErrorCollection());
                }

                // Efforts are shifted by the team service from the same original start, whatever
                // happened in the expense step above.
                if (folioRescheduleRequest.adjustPlanningsStart) {
                    ServiceOutcome<Boolean> reschedulePlanningsOutcome =
                            teamService.reschedulePlannedEfforts(user, folio, originalStartDate);
                    if (reschedulePlanningsOutcome.isValid()) {
                        rescheduleResult.planningsChanged = reschedulePlanningsOutcome.get();
                    }

                    errors.addErrorCollection(reschedulePlanningsOutcome.getErrorCollection());
                }
                // When there are errors, the result is still attached, so the caller can see which
                // of the shifts did change something.
                return errors.hasAnyErrors() ? ServiceOutcomeImpl.from(errors, rescheduleResult) : ServiceOutcomeImpl.ok(rescheduleResult);
            }
        });
    }

    /**
     * Persists nothing. Working days are counted on a copy of the folio that carries the requested
     * dates. The outcome is ok even for an invalid period; in that case it simply carries no day
     * count.
     */
    @Override
    public ServiceOutcome<FolioResource.FolioReschedulePreviewEntry> previewReschedule(FolioUser user, Folio folio, FolioResource.FolioRescheduleRequest request) {
        FolioResource.FolioReschedulePreviewEntry reschedulePreview = new FolioResource.FolioReschedulePreviewEntry();

        // an invalid period yields a preview without remaining working days
        ErrorCollection errorCollection = folioValidator.validateFolioPeriod(user, request.startDate, request.endDate);
        if (errorCollection.hasAnyErrors()) {
            reschedulePreview.remainingWorkingDays = null;

            return ServiceOutcomeImpl.ok(reschedulePreview);
        }

        // work on a copy so the live folio stays untouched
        Folio rescheduledFolioPreview = folio.copy();
        // Dates are parsed only after validateFolioPeriod has accepted both strings.
        rescheduledFolioPreview.setStartDate(datePickerHelper.parseToDate(request.startDate));
        rescheduledFolioPreview.setEndDate(datePickerHelper.parseToDate(request.endDate));

        // Only the part of the new period returned by after(today) is counted; if that part is not
        // valid, for example when the new period ends in the past, remainingWorkingDays is not
        // set.
        Period previewedFolioRemainingPeriod = rescheduledFolioPreview.getPeriod().after(TimeUtils.today());
        if (previewedFolioRemainingPeriod.isValid()) {
            // count working days of the preview schedule from today on
            WorkingSchedule workingSchedulePreview = rescheduledFolioPreview.getWorkingSchedule();
            WorkingSchedule newScheduleRemainder = workingSchedulePreview.forPeriod(previewedFolioRemainingPeriod);
            // The count is narrowed to int through intValue.
            reschedulePreview.remainingWorkingDays = newScheduleRemainder.countWorkingDays().intValue();
        }

        return ServiceOutcomeImpl.ok(reschedulePreview);
    }

    /**
     * Needs only browse permission, yet it stores a history entry. The history is stored before
     * the build, so a failure in buildFolioEditEntry still leaves that entry recorded.
     */
    @Override
    public ServiceOutcome<FolioEditEntry> getFolioConfigModel(final FolioUser user, final Folio folio) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioEditEntry>>() {
            @Override
            public ServiceOutcome<FolioEditEntry> execute() throws Exception {
                folioHistoryService.storeFolio(user, folio.getId());
                return buildFolioEditEntry(user, folio);
            }
        });
    }

    /**
     * Merges numeric Jira fields matching the query with two built-in choices, original estimate
     * and issue count. Each is added when its localized label contains the query, ignoring case,
     * under the Jira field ids timeoriginalestimate and key. An empty query matches both, since
     * every string contains the empty string; inputQuery.toLowerCase() needs a non-null query. The
     * final sort uses the entry's natural order.
     */
    @Override
    public ServiceOutcome<List<JIRACustomFieldEntry>> getEarnedFieldsList(final FolioUser user, final String inputQuery) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<List<JIRACustomFieldEntry>>>() {
            @Override
            public ServiceOutcome<List<JIRACustomFieldEntry>> execute() throws Exception {
                List<JIRACustomFieldEntry> fields = Lists.newArrayList();
                for (CustomField field : jiraService.getNumericFields(inputQuery)) {
                    fields.add(JIRACustomFieldEntry.jiraField(field.getId(), field.getName()));
                }

                String originalEstimate = user.getI18n().getText("kt.folio.original.estimate");
                if (originalEstimate.toLowerCase().contains(inputQuery.toLowerCase())) {
                    fields.add(JIRACustomFieldEntry.jiraField("timeoriginalestimate", originalEstimate));
                }

                String issueCount = user.getI18n().getText("kt.folio.issue.count");
                if (issueCount.toLowerCase().contains(inputQuery.toLowerCase())) {
                    fields.add(JIRACustomFieldEntry.jiraField("key", issueCount));
                }

                Collections.sort(fields);
                return ServiceOutcomeImpl.ok(fields);
            }
        });
    }

    /**
     * Collected in a TreeSet, so the labels come back without duplicates and in LabelEntry's
     * natural order.
     */
    @Override
    public ServiceOutcome<Set<LabelEntry>> getAllLabels(final FolioUser user, final Folio folio) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Set<LabelEntry>>>() {
            @Override
            public ServiceOutcome<Set<LabelEntry>> execute() throws Exception {
                Set<LabelEntry> labels = Sets.newTreeSet();
                for (String jiraLabel : jiraService.getFolioJIRALabels(user, folio)) {
                    labels.add(new LabelEntry(jiraLabel));
                }

                return ServiceOutcomeImpl.ok(labels);
            }
        });
    }

    /**
     * A null query returns an empty list without calling Jira, and so does a saved filter for
     * which toSearchRequest returns null. Otherwise the candidates are the statuses reachable
     * through the saved filter's query whose names contain the query, ignoring case, and that the
     * folio does not already track. The TreeSet removes duplicates and orders the entries before
     * they are copied into a list.
     */
    @Override
    public ServiceOutcome<List<StatusEntry>> getStatusesList(final FolioUser user, final Folio folio, final String inputQuery) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<List<StatusEntry>>>() {
            @Override
            public ServiceOutcome<List<StatusEntry>> execute() throws Exception {
                Set<StatusEntry> statuses = new TreeSet<StatusEntry>();
                if (inputQuery != null) {
                    SearchRequest request = JIRAServiceImpl.toSearchRequest(jiraService.getSavedFilter(folio.getSavedFilterId()));
                    if (request != null) {
                        // Any error from loading the folio's current statuses is returned as is,
                        // with no partial list.
                        ServiceOutcome<List<Status>> folioJIRAStatuses = folioService.getFolioJIRAStatuses(user, folio);
                        if (!folioJIRAStatuses.isValid()) {
                            return ServiceOutcomeImpl.from(folioJIRAStatuses.getErrorCollection(), null);
                        }

                        List<Status> folioStatuses = folioJIRAStatuses.getReturnedValue();
                        for (Status status : jiraService.getStatusesForQuery(user, request.getQuery())) {
                            // Statuses without a name are skipped, and so is any status already
                            // tracked by the folio, so only statuses that can still be added are
                            // offered.
                            if (status.getName() != null && status.getName().toLowerCase().contains(inputQuery.toLowerCase())
                                    && !folioStatuses.contains(status)) {
                                // No folio-side id is set; the entry carries only the Jira id and
                                // name.
                                statuses.add(new StatusEntry(null, status.getId(), status.getName()));
                            }
                        }
                    }
                }

                List<StatusEntry> statusEntries = Lists.newArrayList(statuses);
                return ServiceOutcomeImpl.ok(statusEntries);
            }
        });
    }

    /**
     * Needs synched edit permission. The Jira id is validated before a new status row is persisted
     * for this folio.
     */
    @Override
    public ServiceOutcome<ScopeEntry> addStatus(final FolioUser user, final Folio folio, final StatusEntry request) {
        return doWithUserWithSynchedFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<ScopeEntry>>() {
            @Override
            public ServiceOutcome<ScopeEntry> execute() throws Exception {
                ErrorCollection errorCollection = folioValidator.validateStatus(user, request.jiraId);
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                // The model Status is written fully qualified because the simple name Status is
                // taken by the imported Jira status type.
                statusDao.persist(user, com.pridedor.folio.model.Status.createFieldsMap(request.jiraId, folio.getId()));
                // The statuses are reinitialized on the folio after the insert, and the scope
                // entry is then built from the folio.
                folioDao.initializeStatuses(folio);
                folioHistoryService.storeFolio(user, folio.getId());

                ScopeEntry entry = folioFactory.buildScopeEntry(user, folio, earnedValueResolverProvider.getEarnedValueResolver(user, folio));
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Needs synched edit permission. The status row is soft-deleted by its id, then the folio's
     * statuses are reinitialized so the rebuilt scope entry reflects the removal.
     */
    @Override
    public ServiceOutcome<ScopeEntry> deleteStatus(final FolioUser user, final Folio folio, final Long statusId) {
        return doWithUserWithSynchedFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<ScopeEntry>>() {
            @Override
            public ServiceOutcome<ScopeEntry> execute() throws Exception {
                statusDao.softDelete(user, statusId);
                folioDao.initializeStatuses(folio);
                folioHistoryService.storeFolio(user, folio.getId());

                ScopeEntry entry = folioFactory.buildScopeEntry(user, folio, earnedValueResolverProvider.getEarnedValueResolver(user, folio));
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Needs update permission. The reserve is validated first and errors return before any change;
     * on success it is saved, history is stored and the accounting view is rebuilt.
     */
    @Override
    public ServiceOutcome<FolioAccountingEntry> updateReserve(final FolioUser user, final Folio folio, final FolioRequestEntry requestEntry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioAccountingEntry>>() {
            @Override
            public ServiceOutcome<FolioAccountingEntry> execute() throws Exception {
                ErrorCollection errorCollection = new SimpleErrorCollection();
                errorCollection.addErrorCollection(folioValidator.validateReserve(user, requestEntry.reserve));
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                folio.setReserve(requestEntry.reserve);
                saveFolio(user, folio);
                folioHistoryService.storeFolio(user, folio.getId());

                FolioAccountingEntry entry = folioFactory.buildAccountingEntry(user, folio);
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Works like updateReserve: the value is checked by validateTolerance, then saved with a
     * history entry, and the accounting view is rebuilt.
     */
    @Override
    public ServiceOutcome<FolioAccountingEntry> updateTolerance(final FolioUser user, final Folio folio, final FolioRequestEntry requestEntry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioAccountingEntry>>() {
            @Override
            public ServiceOutcome<FolioAccountingEntry> execute() throws Exception {
                ErrorCollection errorCollection = new SimpleErrorCollection();
                errorCollection.addErrorCollection(folioValidator.validateTolerance(user, requestEntry.tolerance));
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                folio.setTolerance(requestEntry.tolerance);
                saveFolio(user, folio);
                folioHistoryService.storeFolio(user, folio.getId());

                FolioAccountingEntry entry = folioFactory.buildAccountingEntry(user, folio);
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * No validator runs here; the targeted units are stored as sent, including null, and the scope
     * entry is rebuilt with a fresh resolver.
     */
    @Override
    public ServiceOutcome<ScopeEntry> updateTargetedUnits(final FolioUser user, final Folio folio, final FolioRequestEntry requestEntry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<ScopeEntry>>() {
            @Override
            public ServiceOutcome<ScopeEntry> execute() throws Exception {
                folio.setTargetedUnits(requestEntry.targetedUnits);
                saveFolio(user, folio);
                folioHistoryService.storeFolio(user, folio.getId());

                ScopeEntry entry = folioFactory.buildScopeEntry(user, folio, earnedValueResolverProvider.getEarnedValueResolver(user, folio));
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Works like updateReserve, with validateContingency guarding the value before it is saved.
     */
    @Override
    public ServiceOutcome<FolioAccountingEntry> updateContingency(final FolioUser user, final Folio folio, final FolioRequestEntry requestEntry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioAccountingEntry>>() {
            @Override
            public ServiceOutcome<FolioAccountingEntry> execute() throws Exception {
                ErrorCollection errorCollection = new SimpleErrorCollection();
                errorCollection.addErrorCollection(folioValidator.validateContingency(user, requestEntry.contingency));
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                folio.setContingency(requestEntry.contingency);
                saveFolio(user, folio);
                folioHistoryService.storeFolio(user, folio.getId());

                FolioAccountingEntry entry = folioFactory.buildAccountingEntry(user, folio);
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Currency and budget changes both reset caches after saving and answer with the full folio
     * entry rather than a section entry.
     */
    @Override
    public ServiceOutcome<FolioEntry> updateCurrency(final FolioUser user, final Folio folio, final FolioRequestEntry requestEntry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioEntry>>() {
            @Override
            public ServiceOutcome<FolioEntry> execute() throws Exception {
                folio.setCurrencyCode(requestEntry.currencyCode);
                saveFolio(user, folio);
                resetCaches(user, folio);
                folioHistoryService.storeFolio(user, folio.getId());

                FolioEntry entry = folioFactory.buildFolioEntry(user, folio);
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Same sequence as updateCurrency: set, save, reset caches, store history, rebuild the folio
     * entry.
     */
    @Override
    public ServiceOutcome<FolioEntry> updateBudget(final FolioUser user, final Folio folio, final FolioRequestEntry requestEntry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioEntry>>() {
            @Override
            public ServiceOutcome<FolioEntry> execute() throws Exception {
                folio.setBudget(requestEntry.budget);
                saveFolio(user, folio);
                resetCaches(user, folio);
                folioHistoryService.storeFolio(user, folio.getId());

                FolioEntry entry = folioFactory.buildFolioEntry(user, folio);
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * The worked hours service is updated first; if it rejects the change, its errors are returned
     * and the folio flag is not touched. On success the folio flag is set to the requested value.
     */
    @Override
    public ServiceOutcome<FolioRequestEntry> updateSynchronisation(final FolioUser user, final Folio folio, final boolean synchronise) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioRequestEntry>>() {
            @Override
            public ServiceOutcome<FolioRequestEntry> execute() throws Exception {
                ServiceOutcome<Boolean> booleanServiceOutcome = workedHoursService.updateSynchronisation(user, folio, synchronise);
                if (!booleanServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(booleanServiceOutcome.getErrorCollection(), null);
                }

                folio.setSynchedWithJIRA(synchronise);
                saveFolio(user, folio);
                resetCaches(user, folio);
                folioHistoryService.storeFolio(user, folio.getId());

                FolioRequestEntry entry = folioFactory.buildFolioRequestEntry(user, folio);
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Every ACTUAL position is switched through the team service before the folio flag is set. The
     * loop stops at the first failure and returns its errors, so positions handled before it may
     * already carry the new mode while the folio flag keeps the old one.
     */
    @Override
    public ServiceOutcome<FolioRequestEntry> updateCostRatesMode(final FolioUser user, final Folio folio, final boolean applyUserRates) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioRequestEntry>>() {
            @Override
            public ServiceOutcome<FolioRequestEntry> execute() throws Exception {

                for (Position position : positionDao.getPositions(folio, ExpenditureCollectionType.ACTUAL)) {
                    ServiceOutcome<TeamEntry> teamEntryServiceOutcome = teamService.updateUserRatesMode(user, folio, position.getId(), applyUserRates);
                    if (!teamEntryServiceOutcome.isValid()) {
                        return ServiceOutcomeImpl.from(teamEntryServiceOutcome.getErrorCollection(), null);
                    }
                }

                folio.setApplyingUserRates(applyUserRates);
                saveFolio(user, folio);
                resetCaches(user, folio);
                folioHistoryService.storeFolio(user, folio.getId());

                FolioRequestEntry entry = folioFactory.buildFolioRequestEntry(user, folio);
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Needs edit permission, and the request entry is built even when nothing changed.
     * ObjectUtils.compare treats two nulls as equal, so clearing an already empty table does
     * nothing. Consulting revenue positions are rewritten only when the new id is null or the
     * folio is not applying price table rates. Example: moving from any table to none sets
     * applyUserRates false on every consulting revenue; with price table rates applied, replacing
     * one non-null id by another leaves the positions alone.
     */
    @Override
    public ServiceOutcome<FolioRequestEntry> setPriceTable(final FolioUser user, final Folio folio, final FolioRequestEntry updateRequest) {
        return doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioRequestEntry>>() {
            @Override
            public ServiceOutcome<FolioRequestEntry> execute() throws Exception {
                // no point doing an update if the table ID actually is not changing
                if (ObjectUtils.compare(updateRequest.priceTableId, folio.getRateTableId()) != 0) {
                    // Each matching position gets applyUserRates = (new id != null) and is written
                    // through positionDao one by one.
                    if (updateRequest.priceTableId == null || !folio.isApplyingPriceTableRates()) {
                        for (Position consultingRevenue : positionDao.getConsultingRevenues(folio)) {
                            // disregard rate entirely when no price table and update the entry
                            consultingRevenue.setApplyUserRates(updateRequest.priceTableId != null);
                            positionDao.update(user, folio, consultingRevenue);
                        }
                    }
                    folio.setRateTableId(updateRequest.priceTableId);
                    saveFolio(user, folio);
                    resetCaches(user, folio);
                    folioHistoryService.storeFolio(user, folio.getId());
                }

                FolioRequestEntry entry = folioFactory.buildFolioRequestEntry(user, folio);
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Sets the Tempo synchronization flag with no validation, then resets caches because
     * synchronized data feeds the derived figures.
     */
    @Override
    public ServiceOutcome<FolioRequestEntry> updateTempoSynchronisation(final FolioUser user, final Folio folio,
                                                                        final boolean synchronise) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioRequestEntry>>() {
            @Override
            public ServiceOutcome<FolioRequestEntry> execute() throws Exception {
                folio.setSynchedWithTempo(synchronise);
                saveFolio(user, folio);
                resetCaches(user, folio);
                folioHistoryService.storeFolio(user, folio.getId());

                FolioRequestEntry entry = folioFactory.buildFolioRequestEntry(user, folio);
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Same as the Tempo toggle but for the accounts synchronization flag.
     */
    @Override
    public ServiceOutcome<FolioRequestEntry> updateAccountsSynchronisation(final FolioUser user, final Folio folio,
                                                                           final boolean synchronise) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioRequestEntry>>() {
            @Override
            public ServiceOutcome<FolioRequestEntry> execute() throws Exception {
                folio.setSynchedWithAccounts(synchronise);
                saveFolio(user, folio);
                resetCaches(user, folio);
                folioHistoryService.storeFolio(user, folio.getId());

                FolioRequestEntry entry = folioFactory.buildFolioRequestEntry(user, folio);
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Turning revenue off also forces Tempo synchronization off; turning it on keeps the current
     * Tempo setting. Example: withRevenue=false and tempo=true gives tempo=false, while
     * withRevenue=true leaves tempo as it was.
     */
    @Override
    public ServiceOutcome<FolioRequestEntry> updateWithRevenue(final FolioUser user, final Folio folio, final boolean withRevenue) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioRequestEntry>>() {
            @Override
            public ServiceOutcome<FolioRequestEntry> execute() throws Exception {
                folio.setWithRevenue(withRevenue);
                folio.setSynchedWithTempo(withRevenue && folio.isSynchedWithTempo());
                saveFolio(user, folio);
                resetCaches(user, folio);
                folioHistoryService.storeFolio(user, folio.getId());

                FolioRequestEntry entry = folioFactory.buildFolioRequestEntry(user, folio);
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Whatever the new flag, a folio whose completion is based on days or on worked hours is moved
     * to BASED_ON_EFFORT_ESTIMATE and its targeted units are cleared in the same save.
     */
    @Override
    public ServiceOutcome<ScopeEntry> updateWithEarned(final FolioUser user, final Folio folio, final boolean withEarned) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<ScopeEntry>>() {
            @Override
            public ServiceOutcome<ScopeEntry> execute() throws Exception {
                folio.setWithEarned(withEarned);
                if (folio.isCompletionBasedOnDays() || folio.isCompletionBasedOnWorkedHours()) {
                    folio.setCompletionRatioMethod(CompletionRatioMethod.BASED_ON_EFFORT_ESTIMATE);
                    folio.setTargetedUnits(null);
                }
                saveFolio(user, folio);
                resetCaches(user, folio);
                folioHistoryService.storeFolio(user, folio.getId());

                ScopeEntry entry = folioFactory.buildScopeEntry(user, folio, earnedValueResolverProvider.getEarnedValueResolver(user, folio));
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * When the folio has no board yet, the chosen filter is cloned as a private filter named after
     * the folio and becomes its saved filter, and the workload and holiday schemes are cleared; a
     * clone failure returns before anything changes. A non-null board id clears the earned field,
     * and a null id unlinks any board. After saving, the folio is synchronized, and the history
     * entry and edit entry use the synchronized folio.
     */
    @Override
    public ServiceOutcome<FolioEditEntry> updateLinkedBoard(final FolioUser user, final Folio folio,
                                                            final Long linkedBoardId, final Long linkedFilterId) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioEditEntry>>() {
            @Override
            public ServiceOutcome<FolioEditEntry> execute() throws Exception {
                ErrorCollection errorCollection = new SimpleErrorCollection();
                // Checked before setRapidViewId below, so it tests the board link as it was before
                // this call.
                if (folio.getRapidViewId() == null) {
                    ServiceOutcome<Long> filter = jiraService.cloneFilter(user, folio.getName(), linkedFilterId, SharedEntity.SharePermissions.PRIVATE);
                    errorCollection.addErrorCollection(filter.getErrorCollection());

                    if (errorCollection.hasAnyErrors()) {
                        return ServiceOutcomeImpl.from(errorCollection, null);
                    }

                    folio.setSavedFilterId(filter.get());
                    folio.setWorkloadSchemeId(null);
                    folio.setHolidaySchemeId(null);
                }

                // Applies whenever a board is being linked, whether or not the folio had a board
                // before.
                if (linkedBoardId != null) {
                    folio.setEarnedFieldId(null);
                }

                folio.setRapidViewId(linkedBoardId);
                saveFolio(user, folio);

                ServiceOutcome<Folio> synchronizedFolio = agileService.synchronizeFolio(user, folio);
                folioHistoryService.storeFolio(user, synchronizedFolio.get().getId());

                return buildFolioEditEntry(user, synchronizedFolio.get());
            }
        });
    }

    /**
     * completionRatioMethod must name a CompletionRatioMethod constant exactly; valueOf throws
     * IllegalArgumentException for an unknown name and NullPointerException for null, before any
     * change. The targeted units are replaced in the same save, including by null.
     */
    @Override
    public ServiceOutcome<ScopeEntry> updateCompletionRule(final FolioUser user, final Folio folio, final FolioRequestEntry requestEntry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<ScopeEntry>>() {
            @Override
            public ServiceOutcome<ScopeEntry> execute() throws Exception {
                folio.setCompletionRatioMethod(CompletionRatioMethod.valueOf(requestEntry.completionRatioMethod));
                folio.setTargetedUnits(requestEntry.targetedUnits);
                saveFolio(user, folio);
                resetCaches(user, folio);
                folioHistoryService.storeFolio(user, folio.getId());

                ScopeEntry entry = folioFactory.buildScopeEntry(user, folio, earnedValueResolverProvider.getEarnedValueResolver(user, folio));
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * The name is validated first; on success it is saved with a history entry and the request
     * entry is rebuilt.
     */
    @Override
    public ServiceOutcome<FolioRequestEntry> updateName(final FolioUser user, final Folio folio, final FolioRequestEntry requestEntry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioRequestEntry>>() {
            @Override
            public ServiceOutcome<FolioRequestEntry> execute() throws Exception {
                ErrorCollection errorCollection = folioValidator.validateName(user, requestEntry.name);
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                folio.setName(requestEntry.name);
                saveFolio(user, folio);
                folioHistoryService.storeFolio(user, folio.getId());

                FolioRequestEntry entry = folioFactory.buildFolioRequestEntry(user, folio);
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Same flow as updateName, guarded by validateDescription.
     */
    @Override
    public ServiceOutcome<FolioRequestEntry> updateDescription(final FolioUser user, final Folio folio, final FolioRequestEntry requestEntry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioRequestEntry>>() {
            @Override
            public ServiceOutcome<FolioRequestEntry> execute() throws Exception {
                ErrorCollection errorCollection = folioValidator.validateDescription(user, requestEntry.description);
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                folio.setDescription(requestEntry.description);
                saveFolio(user, folio);
                folioHistoryService.storeFolio(user, folio.getId());

                FolioRequestEntry entry = folioFactory.buildFolioRequestEntry(user, folio);
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Only the start changes: the current end date is formatted back into date-picker text so
     * updateFolioPeriod can validate and parse both ends as a pair.
     */
    @Override
    public ServiceOutcome<FolioRequestEntry> updateStartDate(final FolioUser user, final Folio folio, final FolioRequestEntry requestEntry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioRequestEntry>>() {
            @Override
            public ServiceOutcome<FolioRequestEntry> execute() throws Exception {
                return updateFolioPeriod(user, folio, requestEntry.startDate,
                        datePickerHelper.parseDateToString(folio.getEndDate()));
            }
        });
    }

    /**
     * The mirror of updateStartDate: the stored start date is formatted to text and paired with
     * the requested end date.
     */
    @Override
    public ServiceOutcome<FolioRequestEntry> updateEndDate(final FolioUser user, final Folio folio, final FolioRequestEntry requestEntry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioRequestEntry>>() {
            @Override
            public ServiceOutcome<FolioRequestEntry> execute() throws Exception {
                return updateFolioPeriod(user, folio, datePickerHelper.parseDateToString(folio.getStartDate()),
                        requestEntry.endDate);
            }
        });
    }

    /**
     * Shared by the two single-date setters and by reschedule. Both strings are validated together
     * before either is parsed. If both parsed dates equal the stored ones, the current entry is
     * returned without saving, resetting caches or storing history. Otherwise both dates are set
     * and saved, the non-working days are reinitialized for the new range, and caches are reset
     * before the history entry and response.
     */
    private ServiceOutcome<FolioRequestEntry> updateFolioPeriod(final FolioUser user, final Folio folio,
                                                                final String startDate, final String endDate) {
        ErrorCollection errorCollection = folioValidator.validateFolioPeriod(user, startDate, endDate);
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        LocalDate originalStartDate = folio.getStartDate();
        LocalDate newStartDate = datePickerHelper.parseToDate(startDate);
        LocalDate originalEndDate = folio.getEndDate();
        LocalDate newEndDate = datePickerHelper.parseToDate(endDate);

        // Both comparisons must be 0 to skip; a change to either end alone is enough to go through
        // the full save path.
        if (DateUtils.compareDates(originalStartDate, newStartDate) == 0
                && DateUtils.compareDates(originalEndDate, newEndDate) == 0) {
            return ServiceOutcomeImpl.ok(folioFactory.buildFolioRequestEntry(user, folio));
        }
        folio.setStartDate(newStartDate);
        folio.setEndDate(newEndDate);
        saveFolio(user, folio);

        // refresh non-working days and cached data for the new period
        folioDao.initializeNonWorkingDays(folio);
        resetCaches(user, folio);
        folioHistoryService.storeFolio(user, folio.getId());

        FolioRequestEntry entry = folioFactory.buildFolioRequestEntry(user, folio);
        return ServiceOutcomeImpl.ok(entry);
    }

    /**
     * Needs synched edit permission. The saved filter id is validated before it is stored, and
     * caches are reset after saving because the scope is read through that filter.
     */
    @Override
    public ServiceOutcome<ScopeEntry> updateFilter(final FolioUser user, final Folio folio, final FolioRequestEntry requestEntry) {
        return doWithUserWithSynchedFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<ScopeEntry>>() {
            @Override
            public ServiceOutcome<ScopeEntry> execute() throws Exception {
                ErrorCollection errorCollection = folioValidator.validateFilter(user, requestEntry.savedFilterId);
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                folio.setSavedFilterId(requestEntry.savedFilterId);
                saveFolio(user, folio);
                resetCaches(user, folio);
                folioHistoryService.storeFolio(user, folio.getId());

                ScopeEntry entry = folioFactory.buildScopeEntry(user, folio, earnedValueResolverProvider.getEarnedValueResolver(user, folio));
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * The owner key is validated before being saved. The response goes through
     * buildFolioEditEntry, which can fail on the default folio lookup; by then the owner change is
     * already saved and recorded in history.
     */
    @Override
    public ServiceOutcome<FolioEditEntry> updateOwner(final FolioUser user, final Folio folio, final FolioRequestEntry requestEntry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioEditEntry>>() {
            @Override
            public ServiceOutcome<FolioEditEntry> execute() throws Exception {
                ErrorCollection errorCollection = folioValidator.validateOwner(user, requestEntry.ownerUserKey);
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                folio.setOwnerUserKey(requestEntry.ownerUserKey);
                saveFolio(user, folio);
                // refresh the user's cached permissions after the owner change
                user.flushPermissions();
                folioHistoryService.storeFolio(user, folio.getId());

                ServiceOutcome<FolioEditEntry> entryServiceOutcome = buildFolioEditEntry(user, folio);
                if (!entryServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(entryServiceOutcome.getErrorCollection(), null);
                }

                FolioEditEntry entry = entryServiceOutcome.getReturnedValue();
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Needs edit permission. validateFolioAdmin is called with the arguments (true, false) against
     * the current admins. An existing row for the key gets canRead set and keeps its write flag;
     * otherwise a new row is created through createFieldsMap with the flags (true, false, false).
     * The admins are then reinitialized on the folio before the permission entry is built.
     */
    @Override
    public ServiceOutcome<PermissionEntry> addReadRight(final FolioUser user, final Folio folio, final String adminKey) {
        return doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<PermissionEntry>>() {
            @Override
            public ServiceOutcome<PermissionEntry> execute() throws Exception {
                ErrorCollection errorCollection = folioValidator.validateFolioAdmin(user, folio.getAdmins(), adminKey, true, false);
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                FolioAdmin admin = folioAdminDao.getAdmin(folio.getId(), adminKey);
                if (admin != null) {
                    admin.setCanRead(true);
                    folioAdminDao.update(user, admin);
                } else {
                    folioAdminDao.persist(user, FolioAdmin.createFieldsMap(adminKey, true, false, false, folio.getId()));
                }

                folioDao.initializeAdmins(folio);
                folioHistoryService.storeFolio(user, folio.getId());

                PermissionEntry entry = folioFactory.buildPermissionEntry(user, folio);
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Only the first admin with a matching key among those who can read is changed. One who cannot
     * also write is soft-deleted and the admins reinitialized, so no row is left with neither
     * right; one who can write keeps the row with read cleared. An unknown key changes nothing but
     * still stores a history entry.
     */
    @Override
    public ServiceOutcome<PermissionEntry> removeReadRight(final FolioUser user, final Folio folio, final String adminKey) {
        return doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<PermissionEntry>>() {
            @Override
            public ServiceOutcome<PermissionEntry> execute() throws Exception {
                for (FolioAdmin admin : folio.whoCanRead()) {
                    if (!admin.getUserKey().equals(adminKey)) {
                        continue;
                    }

                    if (!admin.canWrite()) {
                        folioAdminDao.softDelete(user, admin.getId());
                        folioDao.initializeAdmins(folio);
                    } else {
                        admin.setCanRead(false);
                        folioAdminDao.update(user, admin);
                    }

                    // Stops after the first match, so at most one row is changed per call.
                    break;
                }

                folioHistoryService.storeFolio(user, folio.getId());

                PermissionEntry entry = folioFactory.buildPermissionEntry(user, folio);
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * The mirror of addReadRight for write access: validated with (false, true), an existing row
     * gets canWrite set, and a new row is created with the flags (false, true, false).
     */
    @Override
    public ServiceOutcome<PermissionEntry> addWriteRight(final FolioUser user, final Folio folio, final String adminKey) {
        return doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<PermissionEntry>>() {
            @Override
            public ServiceOutcome<PermissionEntry> execute() throws Exception {
                ErrorCollection errorCollection = folioValidator.validateFolioAdmin(user, folio.getAdmins(), adminKey, false, true);
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                FolioAdmin admin = folioAdminDao.getAdmin(folio.getId(), adminKey);
                if (admin != null) {
                    admin.setCanWrite(true);
                    folioAdminDao.update(user, admin);
                } else {
                    folioAdminDao.persist(user, FolioAdmin.createFieldsMap(adminKey, false, true, false, folio.getId()));
                }

                folioDao.initializeAdmins(folio);
                folioHistoryService.storeFolio(user, folio.getId());

                PermissionEntry entry = folioFactory.buildPermissionEntry(user, folio);
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * The mirror of removeReadRight: a writer who cannot also read is soft-deleted and the admins
     * reinitialized; otherwise only canWrite is cleared on the row.
     */
    @Override
    public ServiceOutcome<PermissionEntry> removeWriteRight(final FolioUser user, final Folio folio, final String adminKey) {
        return doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<PermissionEntry>>() {
            @Override
            public ServiceOutcome<PermissionEntry> execute() throws Exception {
                for (FolioAdmin admin : folio.whoCanWrite()) {
                    if (!admin.getUserKey().equals(adminKey)) {
                        continue;
                    }

                    if (!admin.canRead()) {
                        folioAdminDao.softDelete(user, admin.getId());
                        folioDao.initializeAdmins(folio);
                    } else {
                        admin.setCanWrite(false);
                        folioAdminDao.update(user, admin);
                    }

                    break;
                }

                folioHistoryService.storeFolio(user, folio.getId());

                PermissionEntry entry = folioFactory.buildPermissionEntry(user, folio);
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Needs browse permission; the working days view is built from the folio after agile
     * synchronization.
     */
    @Override
    public ServiceOutcome<WorkingDaysEntry> getNonWorkingDays(final FolioUser user, final Folio folio) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<WorkingDaysEntry>>() {
            @Override
            public ServiceOutcome<WorkingDaysEntry> execute() throws Exception {
                ServiceOutcome<Folio> synchronizedFolio = agileService.synchronizeFolio(user, folio);

                WorkingDaysEntry entry = folioFactory.buildFolioWorkingDaysEntry(user, synchronizedFolio.get());
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Needs synched edit permission. A null dates list skips the update and returns an empty
     * WorkingDaysEntry, yet caches are still reset and history is stored. Otherwise the converted
     * list is passed to nwdDao.updateNwds, the non-working days are reinitialized on the folio,
     * and the entry is built from it.
     */
    @Override
    public ServiceOutcome<WorkingDaysEntry> updateNwds(final FolioUser user, final Folio folio, final FolioRequestEntry requestEntry) {
        return doWithUserWithSynchedFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<WorkingDaysEntry>>() {
            @Override
            public ServiceOutcome<WorkingDaysEntry> execute() throws Exception {
                WorkingDaysEntry folioWorkingDaysEntry = new WorkingDaysEntry();
                if (requestEntry.dates != null) {
                    nwdDao.updateNwds(user, folio.getId(), folioFactory.toNwdList(user, requestEntry.dates));
                    folioDao.initializeNonWorkingDays(folio);

                    folioWorkingDaysEntry = folioFactory.buildFolioWorkingDaysEntry(user, folio);
                }

                resetCaches(user, folio);
                folioHistoryService.storeFolio(user, folio.getId());

                return ServiceOutcomeImpl.ok(folioWorkingDaysEntry);
            }
        });
    }

    /**
     * A null scheme object clears the scheme id. After saving, the folio's working days are
     * reinitialized, then caches are reset and the entry is built.
     */
    @Override
    public ServiceOutcome<WorkingDaysEntry> updateWorkloadScheme(final FolioUser user, final Folio folio, final FolioRequestEntry updateRequest) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<WorkingDaysEntry>>() {
            @Override
            public ServiceOutcome<WorkingDaysEntry> execute() throws Exception {
                folio.setWorkloadSchemeId(updateRequest.workloadScheme != null ? updateRequest.workloadScheme.id : null);
                saveFolio(user, folio);

                folioDao.initializeWorkingDays(folio);
                resetCaches(user, folio);
                folioHistoryService.storeFolio(user, folio.getId());

                WorkingDaysEntry entry = folioFactory.buildFolioWorkingDaysEntry(user, folio);
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Like updateWorkloadScheme, but it is the non-working days that are reinitialized after
     * saving, as in updateFolioPeriod.
     */
    @Override
    public ServiceOutcome<WorkingDaysEntry> updateHolidayScheme(final FolioUser user, final Folio folio, final FolioRequestEntry updateRequest) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<WorkingDaysEntry>>() {
            @Override
            public ServiceOutcome<WorkingDaysEntry> execute() throws Exception {
                folio.setHolidaySchemeId(updateRequest.holidayScheme != null ? updateRequest.holidayScheme.id : null);
                saveFolio(user, folio);

                folioDao.initializeNonWorkingDays(folio);
                resetCaches(user, folio);
                folioHistoryService.storeFolio(user, folio.getId());

                WorkingDaysEntry entry = folioFactory.buildFolioWorkingDaysEntry(user, folio);
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Needs synched edit permission. The hours are validated, then the stored working day for the
     * requested day gets the new hours and is sent as a one-element list, so only that day is
     * passed for update. The folio itself is not saved here, so no FolioUpdatedEvent is published.
     */
    @Override
    public ServiceOutcome<WorkingDaysEntry> updateHoursPerDay(final FolioUser user, final Folio folio, final WorkloadDayEntry requestEntry) {
        return doWithUserWithSynchedFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<WorkingDaysEntry>>() {
            @Override
            public ServiceOutcome<WorkingDaysEntry> execute() throws Exception {
                ErrorCollection errorCollection = folioValidator.validateHoursPerDay(user, requestEntry.hours);
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                WorkingDay workingDay = workingDayDao.getWorkingDay(folio.getId(), requestEntry.day);
                workingDay.setHours(requestEntry.hours);
                List<WorkingDay> days = Lists.newArrayList(workingDay);

                workingDayDao.updateWorkingDays(user, folio.getId(), days);

                resetCaches(user, folio);
                folioHistoryService.storeFolio(user, folio.getId());

                WorkingDaysEntry entry = folioFactory.buildFolioWorkingDaysEntry(user, folio);
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * The earned field id is validated, then saved with a history entry; no cache reset happens
     * before the scope entry is rebuilt.
     */
    @Override
    public ServiceOutcome<ScopeEntry> updateEarnedField(final FolioUser user, final Folio folio, final FolioRequestEntry requestEntry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<ScopeEntry>>() {
            @Override
            public ServiceOutcome<ScopeEntry> execute() throws Exception {
                ErrorCollection errorCollection = folioValidator.validateEarnedField(user, requestEntry.earnedFieldId);
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                folio.setEarnedFieldId(requestEntry.earnedFieldId);
                saveFolio(user, folio);
                folioHistoryService.storeFolio(user, folio.getId());

                ScopeEntry entry = folioFactory.buildScopeEntry(user, folio, earnedValueResolverProvider.getEarnedValueResolver(user, folio));
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Reassigns its folio parameter to the synchronized folio, so everything below, including the
     * resolver, uses the synchronized state. The default folio supplies the defaults for the edit
     * entry, and its lookup is the only failure returned as an error outcome here.
     */
    private ServiceOutcome<FolioEditEntry> buildFolioEditEntry(FolioUser user, Folio folio) {
        folio = agileService.synchronizeFolio(user, folio).get();

        ServiceOutcome<Folio> defaultFolio = globalConfigurationService.getDefaultFolio(user);
        if (!defaultFolio.isValid()) {
            return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
        }

        FolioEditEntry entry = folioFactory.buildFolioEditEntry(user, folio, defaultFolio.getReturnedValue(),
                earnedValueResolverProvider.getEarnedValueResolver(user, folio));
        return ServiceOutcomeImpl.ok(entry);
    }

    /**
     * Used by the folio-level setters in this class, so that each such update also publishes a
     * FolioUpdatedEvent. The event is built from the folio returned by the DAO update rather than
     * from the argument, so listeners receive what the DAO returned after storing the folio.
     */
    private void saveFolio(FolioUser user, Folio folio) {
        Folio updatedFolio = folioDao.update(user, folio);
        eventPublisher.publish(new FolioUpdatedEvent(FolioDtoBuilder.from(updatedFolio)));
    }
}
