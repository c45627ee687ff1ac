/*
 * Holds a folio's scalar settings (money amounts, dates, flags, ids of linked schemes and tables)
 * with its lazily loaded related records, and derives schedules, periods, statuses and JQL queries
 * from them. Related records sit in relationship objects that start uninitialized. Each list
 * getter turns an unloaded relationship into an empty list, and each list setter wraps a plain
 * list as a preloaded relationship owned by this folio. Week days, hours per week day and the
 * working schedule are cached on first use and cleared when setWorkingDays replaces the working
 * days; non-working dates are cached and cleared by setNonWorkingDays. copy builds a detached deep
 * copy that keeps the id, and createFieldsMap turns loose values into a column-keyed map.
 */
package com.pridedor.folio.model;

import com.atlassian.jira.issue.search.constants.SystemSearchConstants;
import com.atlassian.jira.jql.builder.JqlClauseBuilder;
import com.atlassian.jira.jql.builder.JqlQueryBuilder;
import com.atlassian.query.Query;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.core.workload.api.WorkloadScheme;
import com.pridedor.folio.model.audit.Audited;
import com.pridedor.folio.model.audit.CustomFieldValues;
import com.pridedor.folio.model.audit.ReplicableModel;
import com.pridedor.folio.model.comparator.CustomFieldComparator;
import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.exchangerate.ExchangeRates;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.OTRule;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.foliocustomfield.FolioCustomField;
import com.pridedor.folio.model.foliocustomfield.FolioCustomFieldValue;
import com.pridedor.folio.model.permission.FolioAdmin;
import com.pridedor.folio.model.permission.PermissionGroup;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.team.ExternalTeam;
import com.pridedor.folio.model.team.ExternalTeamPredicates;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.time.WorkingSchedule;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.EffortService;
import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.format.NumberFormat;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;
import com.pridedor.platform.annotation.EventType;
import com.pridedor.platform.annotation.PublicApi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.LocalDate;

/**
 * A class representing a Folio.
 */
@PublicApi(basePackageName = "com.pridedor.budget",
        event = {EventType.CREATED, EventType.UPDATED})
@Label("kt.folio.folio")
public class Folio extends ReplicableModel<Folio> implements IFolio {

    private static final long serialVersionUID = 5524419012641336045L;
    // Hours assumed for a working day whose own hours are null when getWorkingHoursPerWeekDay
    // builds its map.
    public static final double DEFAULT_HOURS_PER_DAY = 8.0;

    @Audited
    @Label("kt.folio.name.label")
    private String name;

    @Audited
    @Label("kt.folio.reserve")
    private Double reserve;

    @Audited
    @Label("kt.folio.contingency")
    private Double contingency;

    @Audited
    @Label("kt.folio.tolerance")
    private Double tolerance;

    @Audited
    @Label("kt.folio.configure.targeted.units")
    private BigDecimal targetedUnits;

    @Audited
    @Label("kt.folio.currency")
    private String currencyCode;

    @Audited
    @Label("kt.folio.budget")
    private BigDecimal budget;

    @Audited
    @Label("kt.folio.startdate")
    private LocalDate startDate;

    @Audited
    @Label("kt.folio.enddate")
    private LocalDate endDate;

    @Audited
    @Label("kt.folio.closed.date")
    private LocalDate closedDate;

    @Audited
    @Label("kt.folio.description")
    private String description;

    @Audited
    @Label("kt.folio.owner")
    private String ownerUserKey;

    @Audited
    @Label("kt.folio.savedfilter")
    private Long savedFilterId;

    // Starts as an empty set rather than null; isCapitalizing streams it and copy wraps it in a
    // new set without a null check.
    @Audited
    @Label("kt.folio.configure.capitalized.issues")
    private Set<String> capitalizedIssuesLabels = Sets.newHashSet();

    // Starts empty; allowsProgressivelyEarned and the earned branches of both issue queries call
    // isEmpty on it directly.
    @Audited
    @Label("kt.folio.configure.partial.earned")
    private Set<String> progressivelyEarnedLabels = Sets.newHashSet();

    @Audited
    @Label("kt.folio.configure.partial.earned.all")
    private boolean allProgressivelyEarned;

    @Audited
    @Label("kt.folio.task.progress.resolution")
    private TaskProgressMethod taskProgressMethod;

    @Audited
    @Label("kt.folio.board")
    private Long rapidViewId;

    @Audited
    @Label("kt.folio.workload.scheme")
    private Integer workloadSchemeId;

    @Audited
    @Label("kt.folio.holiday.scheme")
    private Integer holidaySchemeId;

    @Audited
    @Label("kt.folio.rate.table")
    private Integer rateTableId;

    @Audited
    @Label("kt.folio.configure.earned")
    private String earnedFieldId;

    @Audited
    @Label("kt.folio.configure.synchronise.jira")
    private boolean synchedWithJIRA;

    @Audited
    @Label("kt.folio.configure.centralized.rates")
    private boolean applyingUserRates;

    @Audited
    @Label("kt.folio.configure.sync.tempo")
    private boolean synchedWithTempo;

    @Audited
    @Label("kt.folio.configure.sync.accounts")
    private boolean synchedWithAccounts;

    @Audited
    @Label("kt.folio.configure.with.revenue")
    private boolean withRevenue;

    @Audited
    @Label("kt.folio.earned.vale.mgt")
    private boolean withEarned;

    @Label("kt.folio.completion.based.on.days")
    @Deprecated
    private boolean completionBasedOnDays;

    @Audited
    @Label("kt.folio.completion.ratio.method")
    private CompletionRatioMethod completionRatioMethod;

    @Audited
    @Label("kt.folio.customer")
    private String customer;

    @Audited
    @Label("kt.folio.fiscal.year")
    private LocalDate fiscalYear;

    // Id-to-value map that setFolioCustomFieldValues replaces and getCustomFieldValues rebuilds
    // from the folioCustomFieldValues relationship, so it matches that relationship only after one
    // of those calls.
    @Audited
    @CustomFieldValues
    private Map<Long, String> folioCustomFieldValueById = Maps.newHashMap();

    private boolean isUsingIso8061;

    private boolean hidingEmptyPortfolios;

    // Each relationship starts uninitialized; while its list() is null, the matching getter
    // returns a new empty list instead of failing.
    private OneToManyRelationship<Folio, WorkingDay> workingDays =
            OneToManyRelationship.anUninitializedOneToManyRelationship(this);

    private OneToManyRelationship<Folio, Nwd> nonWorkingDays =
            OneToManyRelationship.anUninitializedOneToManyRelationship(this);

    private OneToManyRelationship<Folio, FolioAdmin> admins =
            OneToManyRelationship.anUninitializedOneToManyRelationship(this);

    private OneToManyRelationship<Folio, PermissionGroup> groups =
            OneToManyRelationship.anUninitializedOneToManyRelationship(this);

    private OneToManyRelationship<Folio, FolioFormat> formats =
            OneToManyRelationship.anUninitializedOneToManyRelationship(this);

    private OneToManyRelationship<Folio, Status> statuses =
            OneToManyRelationship.anUninitializedOneToManyRelationship(this);

    private OneToManyRelationship<Folio, OTRule> overtimeRules =
            OneToManyRelationship.anUninitializedOneToManyRelationship(this);

    private OneToManyRelationship<Folio, CustomField> customFields =
            OneToManyRelationship.anUninitializedOneToManyRelationship(this);

    private OneToManyRelationship<Folio, FolioCustomField> folioCustomFields =
            OneToManyRelationship.<Folio, FolioCustomField>anUninitializedOneToManyRelationship(this);

    private OneToManyRelationship<Folio, ExternalTeam> externalTeams =
            OneToManyRelationship.anUninitializedOneToManyRelationship(this);

    private OneToOneRelationship<Folio, ExchangeRates> exchangeRates =
            OneToOneRelationship.anUninitializedOneToOneRelationship(this);

    private OneToManyRelationship<Folio, FolioCustomFieldValue> folioCustomFieldValues =
            OneToManyRelationship.<Folio, FolioCustomFieldValue>anUninitializedOneToManyRelationship(this);

    // A plain list, not a relationship: getPortfolios hands out this same list and addPortfolio
    // appends to it, so caller and folio share it.
    private List<Portfolio> portfolios = Lists.newArrayList();
    // Lazy caches; null, or for the hours map empty, means not yet computed. clearWorkSchedule
    // resets week days, hours and schedule, and setNonWorkingDays resets nonWorkingDates.
    private List<Integer> weekDays;
    private Map<Integer, BigDecimal> workingHoursPerWeekDay = Maps.newHashMap();
    private List<LocalDate> nonWorkingDates;
    private WorkingSchedule workingSchedule;
    private String rapidViewName;
    private boolean defaultConfig;

    // Column names appended after the base model's names; createFieldsMap writes its values under
    // these same names.
    public static String[] fields() {
        return ArrayUtils.addAll(AbstractModel.fields(), "NAME", "RESERVE", "CONTINGENCY", "TOLERANCE", "BUDGET", "CURRENCY_CODE", "START_DATE", "END_DATE", "CLOSED_DATE",
            "OWNER_USER_NAME", "SAVED_FILTER_ID", "RAPID_VIEW_ID", "EARNED_FIELD_ID", "PROGRESSIVELY_EARNED_LABELS", "CAPITALIZED_ISSUES_LABELS",
            "ALL_PROGRESSIVELY_EARNED", "TASK_PROGRESS_METHOD", "DESCRIPTION", "SYNCHED_WITH_JIRA", "APPLYING_USER_RATES", "SYNCHED_WITH_TEMPO",
            "SYNCHED_WITH_ACCOUNTS", "WITH_REVENUE", "WITH_EARNED", "TARGETED_UNITS", "COMPLETION_BASED_ON_DAYS", "COMPLETION_RATIO_METHOD", "WORKLOAD_SCHEME_ID",
            "HOLIDAY_SCHEME_ID", "RATE_TABLE_ID", "CUSTOMER", "FISCAL_YEAR"
        );
    }

    // Builds a detached copy with the same id. Scalars go through setters, label sets and the
    // custom field value map go into new collections, and every related record is copied one by
    // one with its own copy method. Lists.transform only yields a lazy view that would call copy
    // again on every read, so each result is wrapped in Lists.newArrayList to copy once and keep
    // the copies.
    @Override
    public Folio copy() {
        Folio copy = new Folio(id);
        copy.setName(name);
        copy.setReserve(reserve);
        copy.setContingency(contingency);
        copy.setTolerance(tolerance);
        copy.setTargetedUnits(targetedUnits);
        copy.setCurrencyCode(currencyCode);
        copy.setBudget(budget);
        copy.setStartDate(startDate);
        copy.setEndDate(endDate);
        copy.setClosedDate(closedDate);
        copy.setDescription(description);
        copy.setOwnerUserKey(ownerUserKey);
        copy.setSavedFilterId(savedFilterId);
        copy.setAllProgressivelyEarned(allProgressivelyEarned);
        copy.setTaskProgressMethod(taskProgressMethod);
        copy.setRapidViewId(rapidViewId);
        copy.setRapidViewName(rapidViewName);
        copy.setWorkloadSchemeId(workloadSchemeId);
        copy.setHolidaySchemeId(holidaySchemeId);
        copy.setRateTableId(rateTableId);
        copy.setEarnedFieldId(earnedFieldId);
        copy.setSynchedWithJIRA(synchedWithJIRA);
        copy.setApplyingUserRates(applyingUserRates);
        copy.setSynchedWithTempo(synchedWithTempo);
        copy.setSynchedWithAccounts(synchedWithAccounts);
        copy.setWithRevenue(withRevenue);
        copy.setWithEarned(withEarned);
        copy.setCompletionRatioMethod(completionRatioMethod);
        copy.setCustomer(customer);
        copy.setFiscalYear(fiscalYear);
        copy.setUsingIso8061(isUsingIso8061);
        copy.setDefaultConfig(defaultConfig);
        // New sets, so adding or removing labels on the copy leaves this folio's sets unchanged.
        copy.setCapitalizedIssuesLabels(Sets.newHashSet(capitalizedIssuesLabels));
        copy.setProgressivelyEarnedLabels(Sets.newHashSet(progressivelyEarnedLabels));
        // Values are read through getCustomFieldValues, so an unloaded relationship gives the copy
        // an empty map rather than an uninitialized relationship.
        copy.setFolioCustomFieldValues(Maps.newHashMap(getCustomFieldValues()));
        // getExchangeRates falls back to ExchangeRates.empty() when nothing is loaded, so the copy
        // gets that empty value's copy instead of a null.
        copy.setExchangeRates(getExchangeRates().copy());
        // The anonymous functions here and below only delegate to each element's copy method;
        // order of the copied lists follows the getters.
        copy.setExternalTeams(Lists.newArrayList(Lists.transform(getExternalTeams(), new Function<ExternalTeam, ExternalTeam>() {
            @Override
            public ExternalTeam apply(ExternalTeam externalTeam) {
                return externalTeam.copy();
            }
        })));

        copy.setAdmins(Lists.newArrayList(Lists.transform(getAdmins(), new Function<FolioAdmin, FolioAdmin>() {
            @Override
            public FolioAdmin apply(FolioAdmin admin) {
                return admin.copy();
            }
        })));

        copy.setGroups(Lists.newArrayList(Lists.transform(getGroups(), new Function<PermissionGroup, PermissionGroup>() {
            @Override
            public PermissionGroup apply(PermissionGroup group) {
                return group.copy();
            }
        })));

        copy.setStatuses(Lists.newArrayList(Lists.transform(getStatuses(), new Function<Status, Status>() {
            @Override
            public Status apply(Status status) {
                return status.copy();
            }
        })));

        copy.setFormats(Lists.newArrayList(Lists.transform(getFormats(), new Function<FolioFormat, FolioFormat>() {
            @Override
            public FolioFormat apply(FolioFormat format) {
                return format.copy();
            }
        })));

        copy.setNonWorkingDays(Lists.newArrayList(Lists.transform(getNonWorkingDays(), new Function<Nwd, Nwd>() {
            @Override
            public Nwd apply(Nwd nwd) {
                return nwd.copy();
            }
        })));

        copy.setWorkingDays(Lists.newArrayList(Lists.transform(getWorkingDays(), new Function<WorkingDay, WorkingDay>() {
            @Override
            public WorkingDay apply(WorkingDay workingDay) {
                return workingDay.copy();
            }
        })));

        // Custom fields come from getSortedCustomFields, so the copy holds them in id order even
        // if this folio's list is ordered otherwise.
        copy.setCustomFields(Lists.newArrayList(Lists.transform(getSortedCustomFields(), customField -> customField.copy())));

        copy.setOvertimeRules(Lists.newArrayList(Lists.transform(getOvertimeRules(), new Function<OTRule, OTRule>() {
            @Override
            public OTRule apply(OTRule overtimeRule) {
                return overtimeRule.copy();
            }
        })));

        copy.setFolioCustomFields(Lists.newArrayList(Lists.transform(getFolioCustomFields(), folioCustomField -> folioCustomField.copy())));

        copy.setPortfolios(Lists.newArrayList(Lists.transform(portfolios, new Function<Portfolio, Portfolio>() {
            @Override
            public Portfolio apply(Portfolio portfolio) {
                return portfolio.copy();
            }
        })));
        return copy;
    }

    // Only the id is set; the field initializers leave every relationship uninitialized, so the
    // list getters report empty lists until a setter or loader fills them.
    public Folio(Long id) {
        super(id);
    }

    @Override
    public String getKey() {
        return key(id);
    }

    // Maps each id through key in input order; the lazy transform view is copied into a new list
    // so later reads do not recompute it.
    public static List<String> keys(List<Long> folioIds) {
        return Lists.newArrayList(Lists.transform(folioIds, new Function<Long, String>() {
            @Override
            public String apply(Long folioId) {
                return Folio.key(folioId);
            }
        }));
    }

    // Prefixes the id with F, so id 42 gives "F42" and a null id gives "Fnull" through string
    // concatenation.
    public static String key(Long folioId) {
        return "F" + folioId;
    }

    @Override
    public String getName() {
        return name;
    }

    // StringUtils.trim strips surrounding whitespace and keeps null as null, so "  Alpha " is
    // stored as "Alpha".
    public void setName(String name) {
        this.name = StringUtils.trim(name);
    }

    @Override
    public Double getReserve() {
        return reserve;
    }

    public void setReserve(Double reserve) {
        this.reserve = reserve;
    }

    // An unset tolerance reads as 0.0, whereas getReserve returns null in the same case.
    @Override
    public Double getTolerance() {
        return tolerance != null ? tolerance : 0.0d;
    }

    public void setTolerance(Double tolerance) {
        this.tolerance = tolerance;
    }

    public BigDecimal getTargetedUnits() {
        return targetedUnits;
    }

    public void setTargetedUnits(BigDecimal targetedUnits) {
        this.targetedUnits = targetedUnits;
    }

    // An unset contingency reads as 0.0.
    @Override
    public Double getContingency() {
        return contingency != null ? contingency : 0.0d;
    }

    // A single folio expands to a one-element list holding itself; the duplicate flag has no
    // effect here.
    @Override
    public Collection<Folio> expand(boolean includeDuplicatedFolios) {
        return Lists.newArrayList(this);
    }

    public void setContingency(Double contingency) {
        this.contingency = contingency;
    }

    @Override
    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public BigDecimal getBudget() {
        return budget;
    }

    public void setBudget(BigDecimal budget) {
        this.budget = budget;
    }

    public boolean isHidingEmptyPortfolios() {
        return hidingEmptyPortfolios;
    }

    public void setHidingEmptyPortfolios(boolean hidingEmptyPortfolios) {
        this.hidingEmptyPortfolios = hidingEmptyPortfolios;
    }

    @Override
    public ExchangeRates getExchangeRates() {
        // An unset or unloaded relationship yields ExchangeRates.empty() instead of null; get() is
        // called once for the test and again for the result.
        return exchangeRates.get() == null ? ExchangeRates.empty() : exchangeRates.get();
    }

    public void setExchangeRates(ExchangeRates rates) {
        // Wraps the rates in a preloaded relationship owned by this folio, replacing whatever
        // relationship was there.
        setExchangeRates(PreloadedEntityRelationship.preloadedEntity(this, rates));
    }

    public void setExchangeRates(OneToOneRelationship<Folio, ExchangeRates> rates) {
        this.exchangeRates = rates;
    }

    @Override
    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    @Override
    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    @Override
    public LocalDate getClosedDate() {
        return closedDate;
    }

    public void setClosedDate(LocalDate closedDate) {
        this.closedDate = closedDate;
    }

    public void setDefaultConfig(boolean defaultConfig) {
        this.defaultConfig = defaultConfig;
    }

    public boolean isDefaultConfig() {
        return this.defaultConfig;
    }

    public Set<String> getProgressivelyEarnedLabels() {
        return progressivelyEarnedLabels;
    }

    public Set<String> getCapitalizedIssuesLabels() {
        return capitalizedIssuesLabels;
    }

    public boolean isAllProgressivelyEarned() {
        return allProgressivelyEarned;
    }

    public void setAllProgressivelyEarned(boolean allProgressivelyEarned) {
        this.allProgressivelyEarned = allProgressivelyEarned;
    }

    public TaskProgressMethod getTaskProgressMethod() {
        return taskProgressMethod;
    }

    public void setTaskProgressMethod(TaskProgressMethod taskProgressMethod) {
        this.taskProgressMethod = taskProgressMethod;
    }

    // True when at least one label enables progressive earning or the all-issues flag is set; an
    // empty label set with the flag off gives false.
    public boolean allowsProgressivelyEarned() {
        return !progressivelyEarnedLabels.isEmpty() || allProgressivelyEarned;
    }

    public void setProgressivelyEarnedLabels(Set<String> progressivelyEarnedLabels) {
        this.progressivelyEarnedLabels = progressivelyEarnedLabels;
    }

    public void setCapitalizedIssuesLabels(Set<String> capitalizedIssuesLabels) {
        this.capitalizedIssuesLabels = capitalizedIssuesLabels;
    }

    // The earlier of the end date and the closed date, so a folio closed before its end stops
    // being active on the closing date.
    @Override
    public LocalDate getLastActiveDate() {
        return DateUtils.earliest(endDate, closedDate);
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getOwnerUserKey() {
        return ownerUserKey;
    }

    public void setOwnerUserKey(String ownerUserKey) {
        this.ownerUserKey = ownerUserKey;
    }

    public List<FolioAdmin> getAdmins() {
        // An unloaded relationship gives a new mutable empty list, a loaded one an unmodifiable
        // view, so admins cannot be added through the result; pass a new list to setAdmins
        // instead. The other relationship getters follow the same pattern.
        return admins.list() == null ? Lists.newArrayList() : Collections.unmodifiableList(admins.list());
    }

    public void setAdmins(List<FolioAdmin> admins) {
        // Wraps the plain list as a preloaded relationship owned by this folio; the other list
        // setters do the same before storing.
        setAdmins(PreloadedOneToManyRelationship.preloadedList(this, admins));
    }

    public void setAdmins(OneToManyRelationship<Folio, FolioAdmin> admins) {
        this.admins = admins;
    }

    public List<FolioFormat> getFormats() {
        return formats.list() == null ? Lists.newArrayList() : Collections.unmodifiableList(formats.list());
    }

    public void setFormats(List<FolioFormat> formats) {
        setFormats(PreloadedOneToManyRelationship.preloadedList(this, formats));
    }

    public void setFormats(OneToManyRelationship<Folio, FolioFormat> formats) {
        this.formats = formats;
    }

    @Override
    public boolean isOpenForEditionBy(FolioUser user) {
        // A closed folio is never editable; the user's permission is asked only while the folio is
        // open, because the && short-circuits.
        return !isClosed() && user.canEdit(this);
    }

    // Returns a new list of the admins whose entry grants read access, in admin order; empty when
    // admins are not loaded.
    public List<FolioAdmin> whoCanRead() {
        return Lists.newArrayList(Iterables.filter(getAdmins(), new Predicate<FolioAdmin>() {
            @Override
            public boolean apply(FolioAdmin admin) {
                return admin.canRead();
            }
        }));
    }

    // Same as whoCanRead but keeps the admins whose entry grants write access.
    public List<FolioAdmin> whoCanWrite() {
        return Lists.newArrayList(Iterables.filter(getAdmins(), new Predicate<FolioAdmin>() {
            @Override
            public boolean apply(FolioAdmin admin) {
                return admin.canWrite();
            }
        }));
    }

    public List<PermissionGroup> getGroups() {
        return groups.list() == null ? Lists.newArrayList() : Collections.unmodifiableList(groups.list());
    }

    public void setGroups(List<PermissionGroup> groups) {
        setGroups(PreloadedOneToManyRelationship.preloadedList(this, groups));
    }

    public void setGroups(OneToManyRelationship<Folio, PermissionGroup> groups) {
        this.groups = groups;
    }

    public Long getSavedFilterId() {
        return savedFilterId;
    }

    public void setSavedFilterId(Long savedFilterId) {
        this.savedFilterId = savedFilterId;
    }

    public Long getRapidViewId() {
        return rapidViewId;
    }

    public void setRapidViewId(Long rapidViewId) {
        this.rapidViewId = rapidViewId;
    }

    public Integer getWorkloadSchemeId() {
        return workloadSchemeId;
    }

    public void setWorkloadSchemeId(Integer workloadSchemeId) {
        this.workloadSchemeId = workloadSchemeId;
    }

    public Integer getHolidaySchemeId() {
        return holidaySchemeId;
    }

    public void setHolidaySchemeId(Integer holidaySchemeId) {
        this.holidaySchemeId = holidaySchemeId;
    }

    public Integer getRateTableId() {
        return rateTableId;
    }

    public void setRateTableId(Integer rateTableId) {
        this.rateTableId = rateTableId;
    }

    public List<ExternalTeam> getExternalTeams() {
        return externalTeams.list() == null ? Lists.newArrayList() : Collections.unmodifiableList(externalTeams.list());
    }

    public void setExternalTeams(List<ExternalTeam> externalTeams) {
        setExternalTeams(PreloadedOneToManyRelationship.preloadedList(this, externalTeams));
    }

    public void setExternalTeams(OneToManyRelationship<Folio, ExternalTeam> externalTeams) {
        this.externalTeams = externalTeams;
    }

    // getExternalTeams may return an unmodifiable view, so the list is copied, extended and stored
    // back as a new preloaded relationship.
    public void addExternalTeam(ExternalTeam externalTeam) {
        List<ExternalTeam> updatedTeams = Lists.newArrayList(getExternalTeams());
        updatedTeams.add(externalTeam);
        setExternalTeams(updatedTeams);
    }

    public String getEarnedFieldId() {
        return earnedFieldId;
    }

    public void setEarnedFieldId(String earnedFieldId) {
        this.earnedFieldId = earnedFieldId;
    }

    public List<Nwd> getNonWorkingDays() {
        return nonWorkingDays.list() == null ? Lists.<Nwd>newArrayList() : Collections.unmodifiableList(nonWorkingDays.list());
    }

    public List<Portfolio> getPortfolios() {
        return portfolios;
    }

    public void setPortfolios(List<Portfolio> portfolios) {
        this.portfolios = portfolios;
    }

    public void addPortfolio(Portfolio portfolio) {
        this.portfolios.add(portfolio);
    }

    public List<Status> getStatuses() {
        return statuses.list() == null ? Lists.newArrayList() : Collections.unmodifiableList(statuses.list());
    }

    public List<OTRule> getOvertimeRules() {
        // Unlike the other relationship getters, a loaded list is returned without an unmodifiable
        // wrapper.
        return overtimeRules.list() == null ? Lists.<OTRule>newArrayList() : overtimeRules.list();
    }

    public void setOvertimeRules(List<OTRule> overtimeRules) {
        setOvertimeRules(PreloadedOneToManyRelationship.preloadedList(this, overtimeRules));
    }

    public void setOvertimeRules(OneToManyRelationship<Folio, OTRule> overtimeRules) {
        this.overtimeRules = overtimeRules;
    }

    public List<CustomField> getCustomFields() {
        return customFields.list() == null ? Lists.<CustomField>newArrayList() : Collections.unmodifiableList(customFields.list());
    }

    // Returns a new list sorted by id and leaves the relationship's own order untouched; copy and
    // getCustomField depend on this id order.
    public List<CustomField> getSortedCustomFields() {
        List<CustomField> customFields = Lists.<CustomField>newArrayList(getCustomFields());
        Collections.sort(customFields, CustomFieldComparator.byId());
        return customFields;
    }

    // Keeps the fields whose type equals the requested one and sorts them by id; equals is called
    // on each field's own type, so every field needs a type.
    public List<CustomField> getCustomFields(CustomFieldType type) {
        List<CustomField> fields = Lists.newArrayList(Iterables.filter(getCustomFields(), new Predicate<CustomField>() {
            @Override
            public boolean apply(CustomField customField) {
                return customField.getType().equals(type);
            }
        }));
        Collections.sort(fields, CustomFieldComparator.byId());
        return fields;
    }

    @Override
    public Map<Long, String> getCustomFieldNames(ExpenditureCollectionType type) {
        Map<Long, String> fields = new HashMap<Long, String>();
        if (type.equals(ExpenditureCollectionType.ACTUAL) || type.equals(ExpenditureCollectionType.BUDGET)) {
            fields.putAll(getCustomFieldNames(CustomFieldType.TEAM));
            fields.putAll(getCustomFieldNames(CustomFieldType.ACTUAL));
        } else if (type.equals(ExpenditureCollectionType.REVENUE) || type.equals(ExpenditureCollectionType.PLANNED)) {
            fields.putAll(getCustomFieldNames(CustomFieldType.REVENUE));
        }
        return fields;
    }

    // Uses the date pattern of the first EXPORT format, or yyyy/MM/dd when the folio has none.
    public String getExportDateFormat() {
        FolioFormat format = getExportFormat();
        if (format != null) {
            return format.getDateFormat();
        } else {
            return "yyyy/MM/dd";
        }
    }

    // Falls back to the system grouping character from NumberFormat when no EXPORT format exists.
    public char getExportGroupingSeparator() {
        FolioFormat format = getExportFormat();
        if (format != null) {
            return format.getGroupingSeparator();
        } else {
            return NumberFormat.getSystemGrouping();
        }
    }

    // Falls back to the system decimal character from NumberFormat when no EXPORT format exists.
    public char getExportDecimalSeparator() {
        FolioFormat format = getExportFormat();
        if (format != null) {
            return format.getDecimalSeparator();
        } else {
            return NumberFormat.getSystemDecimal();
        }
    }

    // Maps id to name for one type; the fields arrive sorted by id, but the HashMap does not keep
    // that order.
    public Map<Long, String> getCustomFieldNames(CustomFieldType type) {
        Map<Long, String> names = Maps.newHashMap();
        for (CustomField customField : getCustomFields(type)) {
            names.put(customField.getId(), customField.getName());
        }
        return names;
    }

    // Collects status ids in list order; these are the same ids that addStatuses puts into the JQL
    // clause.
    public List<String> getJIRAStatuses() {
        List<String> jiraStatuses = Lists.newArrayList();
        for (Status status : getStatuses()) {
            jiraStatuses.add(status.getStatusId());
        }
        return jiraStatuses;
    }

    // Computed once from getNonWorkingDays and cached; only setNonWorkingDays resets the cache.
    public List<LocalDate> getNonWorkingDates() {
        if (nonWorkingDates != null) {
            return nonWorkingDates;
        }
        nonWorkingDates = new ArrayList<LocalDate>();
        for (Nwd nwd : getNonWorkingDays()) {
            nonWorkingDates.add(nwd.getDate());
        }
        return nonWorkingDates;
    }

    public List<WorkingDay> getWorkingDays() {
        return workingDays.list() == null ? Lists.<WorkingDay>newArrayList() : Collections.unmodifiableList(workingDays.list());
    }

    // Filled on the first call with the week-day numbers of working days that have hours, then
    // cached until clearWorkSchedule runs.
    public List<Integer> getWeekDays() {
        if (weekDays != null) {
            return weekDays;
        }
        weekDays = Lists.newArrayList();
        for (WorkingDay workingDay : getWorkingDays()) {
            if (workingDay.hasHours()) {
                weekDays.add(workingDay.getWeekDay());
            }
        }
        return weekDays;
    }

    public void setNonWorkingDays(List<Nwd> nonWorkingDays) {
        setNonWorkingDays(PreloadedOneToManyRelationship.preloadedList(this, nonWorkingDays));
    }

    public void setNonWorkingDays(OneToManyRelationship<Folio, Nwd> nonWorkingDays) {
        // Drops the cached dates before swapping the relationship, so the next getNonWorkingDates
        // call rebuilds them from the new records.
        nonWorkingDates = null;
        this.nonWorkingDays = nonWorkingDays;
    }

    public void setWorkingDays(List<WorkingDay> workingDays) {
        setWorkingDays(PreloadedOneToManyRelationship.preloadedList(this, workingDays));
    }

    public void setWorkingDays(OneToManyRelationship<Folio, WorkingDay> workingDays) {
        // A null relationship is ignored and leaves the current working days and caches in place.
        if (workingDays == null) {
            return;
        }
        // Clearing first resets the week days, hours map and schedule derived from the old working
        // days; the uninitialized relationship it installs is replaced on the next line.
        clearWorkSchedule();
        this.workingDays = workingDays;
    }

    public void setWorkingDays(WorkloadScheme workloadScheme) {
        // A null scheme is ignored and leaves the current working days in place.
        if (workloadScheme == null) {
            return;
        }
        // Each scheme day becomes a WorkingDay whose hours are its required seconds divided by
        // EffortService.SECONDS_PER_HOUR; the list then passes through the relationship setter,
        // which clears the cached schedule.
        setWorkingDays(Lists.newArrayList(Lists.transform(Lists.newArrayList(workloadScheme.getDays().values()), new Function < WorkloadScheme.WorkloadSchemeDay, WorkingDay > () {
            @Override
            public WorkingDay apply(final WorkloadScheme.WorkloadSchemeDay dayOfWeek) {
                return WorkingDay.createWorkingDay(dayOfWeek.getDay(), dayOfWeek.getRequiredSeconds() / EffortService.SECONDS_PER_HOUR.doubleValue());
            }
        })));
    }

    // Resets every cache derived from the working days and leaves the relationship uninitialized;
    // its only caller here installs new working days right after.
    private void clearWorkSchedule() {
        weekDays = null;
        workingHoursPerWeekDay.clear();
        workingSchedule = null;
        workingDays = OneToManyRelationship.anUninitializedOneToManyRelationship(this);
    }

    public void setStatuses(List<Status> statuses) {
        setStatuses(PreloadedOneToManyRelationship.preloadedList(this, statuses));
    }

    public void setStatuses(OneToManyRelationship<Folio, Status> statuses) {
        this.statuses = statuses;
    }

    public void setCustomFields(List<CustomField> customFields) {
        setCustomFields(PreloadedOneToManyRelationship.preloadedList(this, customFields));
    }

    public void setCustomFields(OneToManyRelationship<Folio, CustomField> customFields) {
        this.customFields = customFields;
    }

    // Varargs form that goes through the list setter, so the cached schedule is cleared as well.
    public void setWorkingDays(WorkingDay... workingDays) {
        setWorkingDays(Lists.newArrayList(workingDays));
    }

    public boolean isNonWorkingDay(LocalDate date) {
        return NonWorkingDayPredicate.isDateIn(getNonWorkingDays()).apply(date);
    }

    @Override
    public WorkingSchedule getWorkingSchedule() {
        // Built once from the start and end dates, the hours per week day and the non-working
        // days, then cached; only setWorkingDays clears it, so later date changes through
        // setStartDate or setEndDate keep the old schedule.
        if (workingSchedule != null) {
            return workingSchedule;
        }

        workingSchedule = new WorkingSchedule(startDate, endDate, getWorkingHoursPerWeekDay(), getNonWorkingDays());
        return workingSchedule;
    }

    private Map<Integer, BigDecimal> getWorkingHoursPerWeekDay() {
        // An empty map is taken as not yet computed, so a folio without working days rebuilds on
        // each call and still returns an empty map.
        if (!workingHoursPerWeekDay.isEmpty()) {
            return workingHoursPerWeekDay;
        }

        for (WorkingDay workingDay : getWorkingDays()) {
            // Null hours fall back to DEFAULT_HOURS_PER_DAY, so a WorkingDay for week day 3 with
            // no hours maps 3 to 8.0.
            Double workingHours = workingDay.getHours() != null ? workingDay.getHours() : DEFAULT_HOURS_PER_DAY;
            workingHoursPerWeekDay.put(workingDay.getWeekDay(), BigDecimal.valueOf(workingHours));
        }
        return workingHoursPerWeekDay;
    }

    @Override
    public Period getPeriod() {
        // The full planned span from start to end with the non-working days; a new Period on each
        // call.
        return new Period(startDate, endDate, getNonWorkingDays());
    }

    @Override
    public Period getActivePeriod() {
        // Ends at the last active date, so a closed folio's period stops at its closing date when
        // that comes before the end date.
        return new Period(startDate, getLastActiveDate(), getNonWorkingDays());
    }

    public Period getEvaluationPeriod() {
        // Ends at whichever comes first of today and the last active date, so a running folio is
        // evaluated up to today and a finished one up to its last active day.
        return new Period(startDate, DateUtils.earliest(TimeUtils.today(), getLastActiveDate()), getNonWorkingDays());
    }

    public Maybe<Period> getFutureEvaluationPeriod() {
        return getFutureEvaluationPeriod(TimeUtils.today());
    }

    public Maybe<Period> getFutureEvaluationPeriod(LocalDate evaluationDate) {
        // The window starts the day after the evaluation date, ends at the last active date and is
        // clipped to the folio's period. An evaluation date on or after the last active date gives
        // a window whose start follows its end, and only a valid intersection comes back as some.
        Period futureEvaluationPeriod = getPeriod().intersect(new Period(evaluationDate.plusDays(1), getLastActiveDate()));
        return futureEvaluationPeriod.isValid() ? Option.some(futureEvaluationPeriod) : Option.<Period>none(Period.class);
    }

    public Query getRemainingIssuesQuery(Query baseQuery) {
        // Builds base AND (issues not yet done ...). With statuses configured, done means being in
        // one of them, so the clause is NOT status in (...); without them, unresolved is used. For
        // example, with earned value off and no earned field, the result is base AND (NOT status
        // in (...) AND remaining estimate > 0).
        JqlClauseBuilder completedIssuesQuery = JqlQueryBuilder.newClauseBuilder(baseQuery).and().sub();
        if (!getStatuses().isEmpty()) {
            completedIssuesQuery = completedIssuesQuery.not();
            // addStatuses returns nothing and works on the builder passed in, so the clause lands
            // only because the builder is changed in place.
            addStatuses(completedIssuesQuery);
        } else {
            completedIssuesQuery = completedIssuesQuery.unresolved();
        }
        // Both queries share this test: the estimate clause alone applies when earned value is on
        // with all issues earning progressively, or when earned value is off and the earned field
        // is unset or timeoriginalestimate. With earned value on and only a label subset, the
        // clause is required only for issues carrying those labels; any other setting adds
        // nothing.
        if ((isWithEarned() && isAllProgressivelyEarned()) || (!isWithEarned() && (getEarnedFieldId() == null || getEarnedFieldId().equals("timeoriginalestimate")))) {
            completedIssuesQuery = completedIssuesQuery.and().currentEstimate().gt(0L);
        } else if (isWithEarned() && !getProgressivelyEarnedLabels().isEmpty()) {
            // Yields AND (estimate > 0 OR NOT labels in (...)), so labelled issues need remaining
            // estimate while unlabelled ones pass; endsub closes the group opened here.
            completedIssuesQuery = completedIssuesQuery.and().sub().currentEstimate().gt(0L).or().not();
            addLabels(completedIssuesQuery);
            completedIssuesQuery = completedIssuesQuery.endsub();
        }
        return completedIssuesQuery.endsub().buildQuery();
    }

    public Query getCompletedIssuesQuery(Query baseQuery) {
        // Builds base AND (done issues ...): in a configured status, or resolved when no statuses
        // are configured. Issues with logged time can also count: the estimate-only settings add
        // OR time spent > 0, and a label subset adds OR (time spent > 0 AND labels in (...)).
        JqlClauseBuilder completedIssuesQuery = JqlQueryBuilder.newClauseBuilder(baseQuery).and().sub();
        if (!getStatuses().isEmpty()) {
            addStatuses(completedIssuesQuery);
        } else {
            completedIssuesQuery = completedIssuesQuery.not().unresolved();
        }
        if ((isWithEarned() && isAllProgressivelyEarned()) || (!isWithEarned() && (getEarnedFieldId() == null || getEarnedFieldId().equals("timeoriginalestimate")))) {
            completedIssuesQuery = completedIssuesQuery.or().timeSpent().gt(0L);
        } else if (isWithEarned() && !getProgressivelyEarnedLabels().isEmpty()) {
            // Opens a group of time spent > 0 AND the labels clause, so only labelled issues with
            // logged time join the completed set.
            completedIssuesQuery = completedIssuesQuery.or().sub().timeSpent().gt(0L).and();
            addLabels(completedIssuesQuery);
            completedIssuesQuery = completedIssuesQuery.endsub();
        }
        return completedIssuesQuery.endsub().buildQuery();
    }

    private void addStatuses(JqlClauseBuilder completedIssuesQuery) {
        // Uses the primary JQL name of the status clause with the ids of every configured status;
        // both callers reach this only when statuses exist.
        List<String> folioStatuses = getStatuses().stream().map(Status::getStatusId).collect(Collectors.toList());
        completedIssuesQuery.addStringCondition(SystemSearchConstants.forStatus().getJqlClauseNames().getPrimaryName(), folioStatuses);
    }

    private void addLabels(JqlClauseBuilder completedIssuesQuery) {
        // Adds labels in (...) with every progressively earned label under the primary JQL name of
        // the labels clause.
        completedIssuesQuery.addStringCondition(SystemSearchConstants.forLabels().getJqlClauseNames().getPrimaryName(), getProgressivelyEarnedLabels());
    }

    @Override
    public String getStatus() {
        // Checks run in order, so a closed folio reports closed even when past its end, and
        // expired is chosen before pending.
        if (isClosed()) {
            return "closed";
        } else if (isExpired()) {
            return "expired";
        } else if (isPending()) {
            return "pending";
        } else {
            return "executing";
        }
    }

    @Override
    public boolean isAllEvm() {
        // For a single folio, all-EVM is simply its own earned-value flag.
        return isWithEarned();
    }

    @Override
    public boolean isAncestorOf(IFolio folio) {
        // A single folio has no children, so this check and the two child lookups below return
        // false or an empty list whatever they are given.
        return false;
    }

    @Override
    public List<IFolio> findChildrenIn(Collection<? extends IFolio> folios) {
        return Lists.newArrayList();
    }

    @Override
    public List<String> findChildrenNamesIn(Collection<? extends IFolio> folios) {
        return Lists.newArrayList();
    }

    @Override
    public Maybe<List<IFolio>> getPathTo(IFolio child) {
        // The path to itself is a one-element list; any other folio, or null, gives none.
        if (child != null && this.equals(child)) {
            return Option.some(Collections.singletonList((IFolio) this));
        }
        return Option.none();
    }

    @Override
    public String getStatusOn(LocalDate date) {
        // A closed date on or before the given date reports "closed" for that date, even if it
        // falls before the start. Unlike getStatus, endDate and startDate are dereferenced here
        // without a null check.
        if (closedDate != null && DateUtils.afterOrEquals(closedDate, date)) {
            return "closed";
        } else if (endDate.isBefore(date)) {
            return "expired";
        } else if (startDate.isAfter(date)) {
            return "pending";
        } else {
            return "executing";
        }
    }

    @Override
    public boolean isClosed() {
        // Closed is defined only by a closed date being set, whatever that date is.
        return closedDate != null;
    }

    @Override
    public boolean isExpired() {
        // An open folio needs an end date here; a folio ending today is not yet expired, because
        // the test is strictly before today.
        return !isClosed() && endDate.isBefore(TimeUtils.today());
    }

    @Override
    public boolean isPending() {
        // An open folio needs a start date here; pending means the start lies strictly after
        // today.
        return !isClosed() && startDate.isAfter(TimeUtils.today());
    }

    @Override
    public boolean isExecuting() {
        // Tests today against the full planned period from getPeriod, not the active period.
        return !isClosed() && getPeriod().contains(TimeUtils.today());
    }

    @Override
    public boolean isDeleted() {
        // deletedDate is inherited from the base model.
        return deletedDate != null;
    }

    public boolean isSynchedWithJIRA() {
        return synchedWithJIRA;
    }

    public void setSynchedWithJIRA(boolean synchedWithJIRA) {
        this.synchedWithJIRA = synchedWithJIRA;
    }

    public boolean isApplyingUserRates() {
        return applyingUserRates;
    }

    public void setApplyingUserRates(boolean applyingUserRates) {
        this.applyingUserRates = applyingUserRates;
    }

    public boolean isSynchedWithTempo() {
        return synchedWithTempo;
    }

    public void setSynchedWithTempo(boolean synchedWithTempo) {
        this.synchedWithTempo = synchedWithTempo;
    }

    public boolean isSynchedWithAccounts() {
        return synchedWithAccounts;
    }

    public void setSynchedWithAccounts(boolean synchedWithAccounts) {
        this.synchedWithAccounts = synchedWithAccounts;
    }

    @Override
    public boolean isWithRevenue() {
        return withRevenue;
    }

    public void setWithRevenue(boolean withRevenue) {
        this.withRevenue = withRevenue;
    }

    @Override
    public boolean isWithEarned() {
        return withEarned;
    }

    @Override
    public String getColor() {
        return null;
    }

    public void setWithEarned(boolean withEarned) {
        this.withEarned = withEarned;
    }

    public String getRapidViewName() {
        return rapidViewName;
    }

    public void setRapidViewName(String rapidViewName) {
        this.rapidViewName = rapidViewName;
    }

    public boolean isLinked() {
        // Linked means a board id is stored; the stored board name plays no part.
        return rapidViewId != null;
    }

    public static List<WorkingDay> defaultWorkingDays(BigDecimal daysPerWeek, BigDecimal hoursPerDay) {
        List<WorkingDay> workingDays = Lists.newArrayList();
        // Days per week are rounded up: 4.5 becomes 5, so week days 1 to 5 get hoursPerDay and 6
        // and 7 get zero hours. Values above 7 make all seven days working days, and 0 gives seven
        // zero-hour days.
        Integer numberOfWorkingDays = (int) Math.ceil(daysPerWeek.doubleValue());
        for (int i = 1; i <= 7; i++) {
            // Each entry is a new WorkingDay with a null id, one for each week day numbered 1 to
            // 7.
            WorkingDay workingDay = new WorkingDay(null);
            workingDay.setWeekDay(i);
            workingDay.setHours(i <= numberOfWorkingDays ? hoursPerDay.doubleValue() : 0);
            workingDays.add(workingDay);
        }
        return workingDays;
    }

    public boolean isUsingIso8061() {
        return isUsingIso8061;
    }

    public void setUsingIso8061(boolean usingIso8061) {
        isUsingIso8061 = usingIso8061;
    }

    public void setCompletionRatioMethod(CompletionRatioMethod completionRatioMethod) {
        this.completionRatioMethod = completionRatioMethod;
    }

    public CompletionRatioMethod getCompletionRatioMethod() {
        return completionRatioMethod;
    }

    public boolean isCompletionBasedOnDays() {
        // True only for BASED_ON_CALENDAR; a null method gives false here and in
        // isCompletionBasedOnWorkedHours.
        return completionRatioMethod == CompletionRatioMethod.BASED_ON_CALENDAR;
    }

    public boolean isCompletionBasedOnWorkedHours() {
        return completionRatioMethod == CompletionRatioMethod.BASED_ON_WORKED_HOURS;
    }

    @Override
    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    @Nullable
    public LocalDate getFiscalYear() {
        return fiscalYear;
    }

    public void setFiscalYear(@Nullable LocalDate fiscalYear) {
        this.fiscalYear = fiscalYear;
    }

    public FolioFormat getExportFormat() {
        // Returns the first EXPORT format in list order, or null when none exists; the export
        // getters above turn null into defaults.
        for (FolioFormat format : getFormats()) {
            if (format.getType() == FormatType.EXPORT) {
                return format;
            }
        }
        return null;
    }

    public CustomField getCustomField(final Long customFieldId) {
        // Searches in id order and returns null, not an empty Maybe, when no field has the id.
        return com.pridedor.folio.util.fugue.Iterables.findFirst(getSortedCustomFields(), new Predicate<CustomField>() {
            @Override
            public boolean apply(CustomField customField) {
                return customField.getId().equals(customFieldId);
            }
        }).getOrNull();
    }

    public List<FolioCustomField> getFolioCustomFields() {
        return folioCustomFields.list() == null ? Lists.<FolioCustomField>newArrayList() : Collections.unmodifiableList(folioCustomFields.list());
    }

    public void setFolioCustomFields(List<FolioCustomField> folioCustomFields) {
        setFolioCustomFields(PreloadedOneToManyRelationship.preloadedList(this, folioCustomFields));
    }

    public void setFolioCustomFields(OneToManyRelationship<Folio, FolioCustomField> folioCustomFields) {
        this.folioCustomFields = folioCustomFields;
    }

    public FolioCustomField getFolioCustomField(long id) {
        // Iterables.find with a null default returns null when no folio custom field has the id;
        // the primitive id is boxed to Long for the comparison.
        return Iterables.find(getFolioCustomFields(), new Predicate<FolioCustomField>() {
            @Override
            public boolean apply(FolioCustomField customField) {
                return customField.getId().equals(id);
            }
        }, null);
    }

    // Rebuilds the value relationship from the map, one FolioCustomFieldValue per key in the map's
    // iteration order, and keeps the caller's map instance as folioCustomFieldValueById, so later
    // changes to that map show up in the field.
    public void setFolioCustomFieldValues(Map<Long, String> folioCustomFieldValues) {
        List<FolioCustomFieldValue> folioCustomFieldValueList = Lists.newArrayList();
        for (Long customFieldId : folioCustomFieldValues.keySet()) {
            folioCustomFieldValueList.add(new FolioCustomFieldValue(customFieldId, folioCustomFieldValues.get(customFieldId)));
        }
        this.folioCustomFieldValueById = folioCustomFieldValues;
        setFolioCustomFieldValues(PreloadedOneToManyRelationship.preloadedList(this, folioCustomFieldValueList));
    }

    public void setFolioCustomFieldValues(OneToManyRelationship<Folio, FolioCustomFieldValue> folioCustomFieldValues) {
        this.folioCustomFieldValues = folioCustomFieldValues;
    }

    @Override
    public Map<Long, String> getCustomFieldValues() {
        // An unloaded relationship gives a new empty map and leaves folioCustomFieldValueById
        // untouched.
        if (this.folioCustomFieldValues.list() == null) {
            return Maps.newHashMap();
        }

        // Builds a new map on every call and stores it as folioCustomFieldValueById; if two values
        // share a custom field id, the later one in the list wins.
        Map<Long, String> folioCustomFieldValues = Maps.newHashMap();
        for (FolioCustomFieldValue customFieldValue : this.folioCustomFieldValues.list()) {
            folioCustomFieldValues.put(customFieldValue.getCustomFieldId(), customFieldValue.getValue());
        }
        this.folioCustomFieldValueById = folioCustomFieldValues;
        return folioCustomFieldValues;
    }

    public String getFolioCustomFieldValuesFor(Long id) {
        // Rebuilds the whole value map to read one entry; null when the id has no value or the
        // values are not loaded.
        return getCustomFieldValues().get(id);
    }

    @Deprecated public boolean isCacheable() {
        // Cacheable exactly when the folio is closed.
        return isClosed();
    }

    public WorkingSchedule getWorkingScheduleStartingOn(LocalDate start) {
        // Not cached: a new schedule from the given start to the folio's end, sharing the cached
        // hours map and the non-working days.
        return new WorkingSchedule(start, endDate, getWorkingHoursPerWeekDay(), getNonWorkingDays());
    }

    public Map<Integer, WorkloadScheme.WorkloadSchemeDay> getWeeklyScheduleAsWorkloadSchemeDays() {
        // Reverses setWorkingDays(WorkloadScheme): keyed by week day, with each day's seconds from
        // WorkingDay.getSeconds; a repeated week day keeps the last entry.
        Map<Integer, WorkloadScheme.WorkloadSchemeDay> days = Maps.newHashMap();
        for (WorkingDay workingDay : getWorkingDays()) {
            days.put(workingDay.getWeekDay(), new WorkloadScheme.WorkloadSchemeDay(workingDay.getWeekDay(), workingDay.getSeconds()));
        }
        return days;
    }

    public Double getAverageHoursPerDay() {
        // Builds and caches the working schedule if needed before asking it for its average.
        return getWorkingSchedule().getAverageHoursPerDay();
    }

    public boolean hasExternalTeams() {
        return getExternalTeams().size() > 0;
    }

    public boolean isLinkedToTeamOf(Position position) {
        // True only for a non-null position that is a team member and whose external team id
        // matches one of this folio's external teams.
        return position != null && position.isTeamMember() && hasExternalTeam(position.getExternalTeamId());
    }

    public boolean hasExternalTeam(Integer externalTeamId) {
        // A null id gives false without a lookup.
        return externalTeamId != null && externalTeams != null && getExternalTeam(externalTeamId).isDefined();
    }

    public Maybe<ExternalTeam> getExternalTeam(Integer externalTeamId) {
        // Finds the first team matching the external id and turns a missing one into none.
        return Option.<ExternalTeam>option(Iterables.find(getExternalTeams(), ExternalTeamPredicates.anExternalTeamWithExternalId(externalTeamId), null));
    }

    public boolean isUsingExpenseCapitalization() {
        // Capitalization is in use when at least one capitalizing label is configured or accounts
        // are synchronized.
        return CollectionUtils.isNotEmpty(getCapitalizedIssuesLabels()) || isSynchedWithAccounts();
    }

    public boolean isCapitalizing(Account account, Collection<String> actualLabels) {
        // In account-synchronized mode only the account's category type decides and labels are
        // ignored; a null account or any null step in the chain gives false. Otherwise an issue
        // capitalizes when it carries at least one configured label: configured {capex} with
        // actual [capex, ui] gives true, while no configured labels or null actual labels give
        // false.
        if (isSynchedWithAccounts()) {
            return account != null
                    && account.getCategory() != null
                    && account.getCategory().getCategoryType() != null
                    && account.getCategory().getCategoryType().getId() == 2;
        } else {
            return actualLabels != null && getCapitalizedIssuesLabels().stream().anyMatch(actualLabels::contains);
        }
    }

    public static Map<String, Object> createFieldsMap(String name, Double reserve, Double contingency, Double tolerance, String currencyCode,
                                                      BigDecimal budget, String ownerUserKey, Long filterId, Long rapidViewId, String earnedField,
                                                      Set<String> progressivelyEarnedLabels, Set<String> capitalizedIssuesLabels,
                                                      LocalDate startDate, LocalDate endDate, LocalDate closedDate, String description,
                                                      boolean isSynchedWithJIRA, boolean isApplyingUserRates, boolean isSynchedWithTempo, boolean withRevenue,
                                                      boolean withEarned, boolean isCompletionBasedOnDays, boolean allProgressivelyEarned, String taskProgressMethod,
                                                      BigDecimal targetedUnits, Integer workloadSchemeId, Integer holidaySchemeId, boolean isSynchedWithAccounts,
                                                      Integer rateTableId, boolean hidingEmptyPortfolios, String customer, LocalDate fiscalYear,
                                                      String completionRatioMethod) {
        // Collects the values under the column names from fields() plus HIDING_EMPTY_PORTFOLIOS.
        // Names are trimmed, amounts become doubles, label sets become one space-joined string,
        // and dates become java.util.Date except fiscalYear, which is stored as given. startDate
        // and endDate must not be null, since toDate is called on them directly.
        Map<String, Object> map = new HashMap();
        map.put("NAME", name != null ? name.trim() : null);
        map.put("RESERVE", reserve);
        map.put("CONTINGENCY", contingency);
        map.put("TOLERANCE", tolerance);
        map.put("CURRENCY_CODE", currencyCode);
        map.put("BUDGET", budget != null ? budget.doubleValue() : null);
        // The owner key is stored under the OWNER_USER_NAME column.
        map.put("OWNER_USER_NAME", ownerUserKey);
        map.put("SAVED_FILTER_ID", filterId);
        map.put("RAPID_VIEW_ID", rapidViewId);
        map.put("EARNED_FIELD_ID", earnedField);
        // Labels {a, b} give "a b" in the set's iteration order; an empty set gives null.
        map.put("PROGRESSIVELY_EARNED_LABELS", CollectionUtils.isEmpty(progressivelyEarnedLabels) ? null : Joiner.on(" ").join(progressivelyEarnedLabels));
        map.put("CAPITALIZED_ISSUES_LABELS", CollectionUtils.isEmpty(capitalizedIssuesLabels) ? null : Joiner.on(" ").join(capitalizedIssuesLabels));
        map.put("ALL_PROGRESSIVELY_EARNED", allProgressivelyEarned);
        map.put("START_DATE", startDate.toDate());
        map.put("END_DATE", endDate.toDate());
        map.put("CLOSED_DATE", closedDate != null ? closedDate.toDate() : null);
        map.put("DESCRIPTION", description);
        map.put("SYNCHED_WITH_JIRA", isSynchedWithJIRA);
        map.put("SYNCHED_WITH_ACCOUNTS", isSynchedWithAccounts);
        map.put("APPLYING_USER_RATES", isApplyingUserRates);
        map.put("SYNCHED_WITH_TEMPO", isSynchedWithTempo);
        map.put("WITH_REVENUE", withRevenue);
        map.put("WITH_EARNED", withEarned);
        map.put("COMPLETION_BASED_ON_DAYS", isCompletionBasedOnDays);
        map.put("COMPLETION_RATIO_METHOD", completionRatioMethod);
        map.put("TARGETED_UNITS", targetedUnits != null ? targetedUnits.doubleValue() : null);
        map.put("WORKLOAD_SCHEME_ID", workloadSchemeId);
        map.put("HOLIDAY_SCHEME_ID", holidaySchemeId);
        map.put("RATE_TABLE_ID", rateTableId);
        map.put("TASK_PROGRESS_METHOD", taskProgressMethod);
        map.put("HIDING_EMPTY_PORTFOLIOS", hidingEmptyPortfolios);
        map.put("CUSTOMER", customer);
        map.put("FISCAL_YEAR", fiscalYear);
        return map;
    }

    public boolean isApplyingPriceTableRates() {
        // Price table rates apply whenever a rate table id is stored.
        return rateTableId != null;
    }
}
