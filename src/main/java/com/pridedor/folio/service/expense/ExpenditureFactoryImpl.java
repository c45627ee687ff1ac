/*
 * Turns the folio's expenditure model (expenses, positions, wages, allocations, worked hours,
 * overtime rules and work schedules) into REST entry objects, and turns edited entries back into
 * field maps for storage. The builders nest: buildExpenseCategoryEntry groups expenses by type and
 * positions by team role, then calls buildExpenseEntry for each expense and buildRevenueEntry or
 * buildPositionEntry for each position. Those share fillBasicInfo and buildRecurrenceEntry and
 * take their wage, allocation, scheme and overtime sub-entries from the other builders in this
 * class. Currency conversion uses the folio's exchange rates or, in one wage overload, the
 * exchange-rate DAO, and every rate description is built by CurrencyUtils from currencies resolved
 * through currencyAOService. The create* methods pass entry fields into the createFieldsMap
 * factories of Position, Wage or Expense, filling defaults where the entry leaves a value out.
 */
package com.pridedor.folio.service.expense;

import static com.google.common.collect.Lists.newArrayList;
import static com.pridedor.folio.service.expense.RecurrenceHelper.recurrenceOnWeekDays;
import static com.pridedor.folio.util.calendaring.DateUtils.earliest;
import static com.pridedor.folio.util.calendaring.DateUtils.latest;
import static com.pridedor.folio.util.calendaring.TimeUtils.today;
import static com.pridedor.folio.web.rest.LocalizedEnumEntry.create;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.core.holiday.api.HolidayScheme;
import com.pridedor.core.holiday.api.HolidayService;
import com.pridedor.core.workload.api.WorkloadScheme;
import com.pridedor.core.workload.api.WorkloadService;
import com.pridedor.folio.currency.ao.CurrencyAOService;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.exchangerate.CurrencyRates;
import com.pridedor.folio.model.exchangerate.ExchangeRateDao;
import com.pridedor.folio.model.expense.Cost;
import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.expense.Expenditures;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.ExpenseActualCost;
import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.model.expense.OTRule;
import com.pridedor.folio.model.expense.OTRuleDao;
import com.pridedor.folio.model.expense.Payment;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.expense.PositionActualCost;
import com.pridedor.folio.model.expense.PositionDao;
import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.model.member.ResourceEffort;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.member.WorkedHours;
import com.pridedor.folio.model.member.WorkedHoursCost;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.time.WorkingScheduleFactory;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractFactory;
import com.pridedor.folio.service.api.EffortService;
import com.pridedor.folio.service.api.ExternalTeamService;
import com.pridedor.folio.service.api.IssueFactory;
import com.pridedor.folio.service.api.RecurrenceService;
import com.pridedor.folio.service.customfield.CustomFieldFactory;
import com.pridedor.folio.service.recurrence.CompleteRecurrenceFormat;
import com.pridedor.folio.service.recurrence.RecurrenceStyle;
import com.pridedor.folio.util.CurrencyUtils;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.web.rest.LocalizedEnumEntry;
import com.pridedor.folio.web.rest.folio.ExpenditureEntry;
import com.pridedor.folio.web.rest.folio.ExpenseCategoryEntry;
import com.pridedor.folio.web.rest.folio.ExpenseEntry;
import com.pridedor.folio.web.rest.folio.ExpenseTypeEntry;
import com.pridedor.folio.web.rest.folio.ExportRow;
import com.pridedor.folio.web.rest.folio.OTRuleEntry;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.PositionEntry;
import com.pridedor.folio.web.rest.folio.PositionRoleEntry;
import com.pridedor.folio.web.rest.folio.RecurrenceEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;
import com.pridedor.folio.web.rest.folio.WageEntry;
import com.pridedor.folio.web.rest.folio.cost.ExpensePaymentEntry;
import com.pridedor.folio.web.rest.folio.cost.ExpensePaymentsEntry;
import com.pridedor.folio.web.rest.folio.cost.PositionCostEntry;
import com.pridedor.folio.web.rest.folio.cost.PositionCostsEntry;
import com.pridedor.folio.web.rest.folio.forecast.CostEntry;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;
import com.pridedor.folio.web.rest.folio.team.ExternalTeamEntry;
import com.pridedor.folio.web.rest.folio.workedhours.WorkedHoursEntry;
import com.pridedor.folio.web.rest.tempo.HolidaySchemeEntry;
import com.pridedor.folio.web.rest.tempo.TeamRoleEntry;
import com.pridedor.folio.web.rest.tempo.WorkloadDayEntry;
import com.pridedor.folio.web.rest.tempo.WorkloadSchemeEntry;
import com.pridedor.team.api.role.TeamRole;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stateless apart from its injected collaborators, so one instance can build entries for any user
 * and folio; the user passed in supplies i18n text and the cost-rate visibility check.
 */
@Service
public class ExpenditureFactoryImpl extends AbstractFactory implements ExpenditureFactory {

    @Autowired
    private EffortService effortService;

    /**
     * Derives string ids from names: expense type names get them, and so does the matching team
     * member's type in revenue entries.
     */
    @Autowired
    private IdHelper idHelper;

    /**
     * Loads positions by id for the weekly schedule and finds the folio's team-member position for
     * a given member in revenue entries.
     */
    @Autowired
    private PositionDao positionDao;

    /**
     * Looks up overtime rules by id for buildOvertimeRuleEntry.
     */
    @Autowired
    private OTRuleDao otRuleDao;

    @Autowired
    private CustomFieldFactory customFieldFactory;

    @Autowired
    private ExternalTeamService externalTeamService;

    @Autowired
    private RecurrenceService recurrenceService;

    @Autowired
    private HolidayService holidayService;

    @Autowired
    private WorkloadService workloadService;

    /**
     * Supplies target-currency rate tables, used only by the converting buildWageEntry overload.
     */
    @Autowired
    private ExchangeRateDao exchangeRateDao;

    @Autowired
    private IssueFactory issueFactory;

    /**
     * Resolves currency codes to currency objects so CurrencyUtils can describe a rate between two
     * currencies.
     */
    @Autowired
    private CurrencyAOService currencyAOService;

    @Override
    public ExpenseEntry buildExpenseEntry(FolioUser user, Folio folio, Expense expense, List<CustomField> customFields,
                                          Period evaluationPeriod) {
        // Rate table for converting the expense's own currency into the folio currency, taken from
        // the folio's exchange rates.
        CurrencyRates rates = folio.getExchangeRates().forCurrency(expense.getCurrencyCode());
        // The payments list is fetched once and reused for the payment rows, the rate date and the
        // actual cost, so all three describe the same set of payments in the evaluation period.
        List<Payment> payments = expense.getPayments(folio, evaluationPeriod);

        ExpenseEntry entry = new ExpenseEntry(user.getI18n());
        fillBasicInfo(entry, user, expense, customFields);
        entry.amortized = expense.isAmortized();
        // buildRecurrenceEntry checks payments over the whole folio period, not the evaluation
        // period, to set outOfScope; the next line then puts this period's payments on the same
        // recurrence entry.
        entry.recurrence = buildRecurrenceEntry(user, folio, expense);
        entry.recurrence.payments = buildExpenseCostsEntry(user, folio, expense, payments);
        // The rate date is that of the last element of the payments list, or the expense start
        // date when the period has no payments; with payments listed as Jan 1 then Feb 1, the Feb
        // 1 rate is used.
        LocalDate xRateCurrentDate = payments.isEmpty() ? expense.getStartDate()
                : payments.get(payments.size() - 1).getDate();
        BigDecimal xRate = rates.forDate(xRateCurrentDate);
        // Converts the single expense amount, not the sum of payments: an amount of 100 at rate
        // 1.2 shows as 120.
        entry.setConvertedAmount(expense.getAmount().multiply(xRate));
        entry.xRateDesc = CurrencyUtils.getXRateDesc(user.getI18n(),
                currencyAOService.getCurrency(expense.getCurrencyCode()),
                currencyAOService.getCurrency(folio.getCurrencyCode()),
                xRate);
        entry.currencyCode = expense.getCurrencyCode();
        entry.setAmount(expense.getAmount());
        entry.issue = issueFactory.buildIssueEntry(expense.getIssue());

        // Actual cost is computed from the same in-period payments, so a period with no payments
        // gives the ExpenseActualCost of an empty list.
        ExpenseActualCost expenseActualCost = new ExpenseActualCost(payments);
        entry.setActualCost(expenseActualCost.getAmount());

        return entry;
    }

    @Override
    public PositionEntry buildPositionEntry(FolioUser user, Folio folio, Position position,
                                            List<CustomField> customFields, Period evaluationPeriod) {
        PositionEntry entry = new PositionEntry(user.getI18n());
        // Decides whether wage amounts are exposed; the flag is passed through to
        // WageEntry.setWage for every wage this entry shows.
        boolean canSeeSensibleData = user.canSeeCostRates(folio, position);
        fillBasicInfo(entry, user, position, customFields);
        // Member and overtime rule are only filled for assigned positions; unassigned ones get
        // null for both.
        entry.setMember(position.isAssigned() ? buildUserEntry(user, position.getMember()) : null);
        entry.otRule = position.isAssigned() ? buildOvertimeRuleEntry(user, position.getOTRuleId()) : null;
        entry.workloadScheme = buildWorkloadSchemeEntry(user, position);
        entry.holidayScheme = buildHolidaySchemeEntry(user, position);
        entry.recurrence = buildRecurrenceEntry(user, folio, position);
        // Actual positions show the wage in force at the end of the evaluation period, planned
        // ones their first wage; when none applies buildWageEntry returns null and the wages list
        // holds a single null element.
        WageEntry currentWageEntry = buildWageEntry(user, folio,
                position.isActual() ? position.getWageFor(evaluationPeriod.end()) : position.getFirstWage(), true,
                canSeeSensibleData);
        entry.setWages(newArrayList(currentWageEntry));
        entry.setAllocations(buildAllocationEntries(user, position));
        Maybe<LocalDate> positionEffectiveDate = position.getStartDate(folio);
        // The effective date is clipped into the evaluation window: a period from Mar 1 with a
        // position starting Jan 10 gives Mar 1, and no start date gives null.
        entry.effectiveDate = positionEffectiveDate.isDefined() ? datePickerHelper.parseDateToString(latest(
                evaluationPeriod.start(), positionEffectiveDate.get())) : null;
        Maybe<LocalDate> positionEndDate = position.getEndDate(folio);
        // The end date is the earliest of the period end, the position end and a cap of today for
        // assigned positions or the folio end date otherwise; period to Dec 31, position end Jun
        // 30, today May 15 and assigned gives May 15.
        entry.endDate = positionEndDate.isDefined() ? datePickerHelper.parseDateToString(earliest(evaluationPeriod.end(),
                earliest(positionEndDate.get(), position.isAssigned() ? TimeUtils.today() : folio.getEndDate()))) : null;
        PositionActualCost actualCost = position.actualCostTo(folio, evaluationPeriod);
        // With no current wage the actual cost shows as zero, whatever the cost calculation
        // returns.
        entry.setActualCost(currentWageEntry != null ? actualCost.getAmount() : BigDecimal.ZERO);
        WorkedHours worked = position.getEffort(evaluationPeriod, folio).worked();
        // Efforts come from the worked hours of the evaluation period and must be set before the
        // display effort is read for planned positions below.
        entry.setAllEfforts(worked.getEffort(), worked.getOtEffort());
        Maybe<Allocation> allocation = position.getFirstAllocation();
        // Over capacity means the first allocation's period is not wholly contained in the folio
        // period, for example an allocation running past the folio end.
        entry.setIsOverCapacity(allocation.isDefined() && !folio.getPeriod().contains(allocation.get().getPeriod()));
        // The detailed effort string uses the regular effort of the cost calculation; planned
        // positions append the entry's display effort in parentheses.
        entry.displayDetailedEffort = effortService.formatDetailedEffort(user, actualCost.getRegularEffort(), folio,
                position) + (position.isActual() ? "" : " (" + entry.getDisplayEffort() + ")");
        // Inactive when there is no first allocation, its percentage is zero or below, or no wage
        // applies at the end of the evaluation period.
        entry.isInactive = !allocation.isDefined() || allocation.get().getPercentage().compareTo(BigDecimal.ZERO) <= 0
                || position.getWageFor(evaluationPeriod.end()) == null;
        // Only assigned positions can show as synched, whatever the stored flag says.
        entry.isSynchedWithJIRA = position.isSynchedWithJIRA() && position.isAssigned();
        entry.isApplyingUserRates = position.isApplyingUserRates();
        // External team details are attached only when the folio still holds that team and the
        // service returns details; otherwise externalTeam and externalTeamMemberId stay unset.
        if (position.isExternal() && folio.hasExternalTeam(position.getExternalTeamId())) {
            Maybe<ExternalTeamEntry> externalTeamEntry = externalTeamService.getTempoTeamDetails(user,
                    folio, folio.getExternalTeam(position.getExternalTeamId()).get(), ExternalTeamEntry.DetailLevel.LIGHT);
            if (externalTeamEntry.isDefined()) {
                entry.externalTeam = externalTeamEntry.get();
                entry.externalTeamMemberId = position.getExternalTeamMemberId();
            }
        }
        return entry;
    }

    @Override
    public PositionEntry buildRevenueEntry(FolioUser user, Folio folio, Position position,
                                           List<CustomField> customFields, Period evaluationPeriod) {
        PositionEntry entry = new PositionEntry(user.getI18n());
        boolean canSeeSensibleData = user.canSeeCostRates(folio, position);
        // The member entry is built without an assignment check, and its isNotAJIRAUser flag is
        // read below, so this path expects a member entry to come back.
        UserEntry member = buildUserEntry(user, position.getMember());
        // The current allocation is taken at the earlier of the period end and the folio's last
        // active date, so a period reaching past the folio's activity is judged by its last active
        // day.
        Maybe<Allocation> currentAllocation = position.getAllocationFor(earliest(evaluationPeriod.end(),
                folio.getLastActiveDate()), folio);
        fillBasicInfo(entry, user, position, customFields);
        entry.setMember(member);
        entry.otRule = buildOvertimeRuleEntry(user, position.getOTRuleId());
        entry.recurrence = buildRecurrenceEntry(user, folio, position);
        // Synched only when the stored flag is set and the member is a JIRA user.
        entry.isSynchedWithJIRA = position.isSynchedWithJIRA() && !member.isNotAJIRAUser;
        // Looks up the folio's team-member position for the same member; when one exists,
        // associatedMember holds a name-derived id of its type plus its numeric id, and both
        // schedules switch to the team-member schemes.
        Position teamMember = positionDao.getMember(folio, position.getMember());
        entry.associatedMember = teamMember != null ? new String[]{
                idHelper.generateIdFromName(teamMember.getType(), true),
                String.valueOf(teamMember.getId())
        } : null;
        entry.workloadScheme = teamMember != null ? WorkloadSchemeEntry.TeamMemberWorkloadScheme(user)
                : buildWorkloadSchemeEntry(user, position);
        entry.holidayScheme = teamMember != null ? HolidaySchemeEntry.TeamMemberHolidayScheme(user)
                : buildHolidaySchemeEntry(user, position);
        // Revenue entries always show the first wage, whether the position is actual or planned.
        entry.setWages(newArrayList(buildWageEntry(user, folio, position.getFirstWage(), true, canSeeSensibleData)));
        // Unlike position entries, revenue entries carry one row per worked-hours record of the
        // evaluation period.
        entry.setWorkedHours(buildWorkedHoursEntries(user, folio, position.getEffort(evaluationPeriod, folio)));
        entry.setAllocations(buildAllocationEntries(user, position));
        // Here inactivity depends only on the current allocation; a missing wage does not mark a
        // revenue entry inactive.
        entry.isInactive = !currentAllocation.isDefined() || currentAllocation.get().getPercentage().compareTo(BigDecimal.ZERO) <= 0;
        entry.isApplyingUserRates = position.isApplyingUserRates();
        Maybe<LocalDate> positionEffectiveDate = position.getStartDate(folio);
        entry.effectiveDate = positionEffectiveDate.isDefined() ? datePickerHelper.parseDateToString(latest(
                evaluationPeriod.start(), positionEffectiveDate.get())) : null;
        Maybe<LocalDate> positionEndDate = position.getEndDate(folio);
        // The end date is capped at today regardless of assignment, unlike buildPositionEntry,
        // which may cap at the folio end.
        entry.endDate = positionEndDate.isDefined() ? datePickerHelper.parseDateToString(earliest(evaluationPeriod.end(),
                earliest(positionEndDate.get(), TimeUtils.today()))) : null;
        PositionActualCost actualCost = position.actualCostTo(folio, evaluationPeriod);
        entry.setActualCost(actualCost.getAmount());
        // Efforts come from the cost calculation rather than from the worked hours, so they match
        // the actual cost set just above.
        entry.setAllEfforts(actualCost.getRegularEffort(), actualCost.getOtEffort());
        entry.displayDetailedEffort = effortService.formatDetailedEffort(user, actualCost.getRegularEffort(), folio,
                position) + (position.isActual() ? "" : " (" + entry.getDisplayEffort() + ")");
        return entry;
    }

    @Override
    public Set<TeamRoleEntry> getTeamRoleEntries(String query, TempoTeamRoles roles) {
        // A sorted set orders results by TeamRoleEntry's natural ordering, and entries that
        // compare equal collapse into one.
        SortedSet<TeamRoleEntry> teamRoles = Sets.newTreeSet();
        for (TeamRole teamRole : roles.list()) {
            if (teamRole.getName().toLowerCase().contains(query.toLowerCase())) {
                teamRoles.add(new TeamRoleEntry(teamRole));
            }
        }
        return teamRoles;
    }

    @Override
    public WageEntry buildWageEntry(FolioUser user, Folio folio, Wage wage, boolean isCurrent,
                                    boolean canSeeSensibleData) {
        // A null wage gives a null entry; the list builders and position builders pass such nulls
        // straight through.
        if (wage == null) {
            return null;
        }
        WageEntry wageEntry = new WageEntry();
        wageEntry.id = wage.getId();
        wageEntry.startDate = datePickerHelper.parseDateToString(wage.getStartDate());
        wageEntry.endDate = datePickerHelper.parseDateToString(wage.getEndDate());
        // Only ever sets the flag to true; a false argument leaves the entry's default.
        if (isCurrent) {
            wageEntry.isCurrent = true;
        }
        // A rate description is added only when the wage has an original currency that differs
        // from the folio currency.
        if ((wage.getOriginalCurrency() != null) && !StringUtils.equals(wage.getOriginalCurrency(), folio.getCurrencyCode())) {
            wageEntry.xRateDesc = CurrencyUtils.getXRateDesc(user.getI18n(),
                    currencyAOService.getCurrency(wage.getOriginalCurrency()),
                    currencyAOService.getCurrency(folio.getCurrencyCode()),
                    wage.getExchangeRate());
        }
        // The visibility flag goes with the value, so WageEntry.setWage decides whether the amount
        // is exposed.
        wageEntry.setWage(canSeeSensibleData, wage.getWage());
        return wageEntry;
    }

    @Override
    public WageEntry buildWageEntry(FolioUser user, Folio folio, Wage wage, String fromCurrency, String toCurrency,
                                    boolean isCurrent, boolean canSeeSensibleData) {
        // Starts from the unconverted entry, so dates, current flag and visibility handling match
        // the plain overload.
        WageEntry wageEntry = buildWageEntry(user, folio, wage, isCurrent, canSeeSensibleData);
        // Conversion runs only when the entry holds a wage value.
        if (wageEntry.getWage() != null) {
            // Takes the rate table for the target currency, narrows it to the source currency, and
            // reads the rate from the converted wage.
            Wage convertedWage = wage.convert(exchangeRateDao.getExchangeRates(toCurrency).forCurrency(fromCurrency));
            BigDecimal xRate = convertedWage.getExchangeRate();
            // The shown amount is the stored wage times the rate, e.g. 50 at rate 1.1 shows 55;
            // the rate description below replaces the one set by the plain overload.
            wageEntry.setWage(MathUtils.multiply(wage.getWage(), xRate, 2));
            wageEntry.xRateDesc = CurrencyUtils.getXRateDesc(user.getI18n(),
                    currencyAOService.getCurrency(fromCurrency),
                    currencyAOService.getCurrency(toCurrency),
                    xRate);
        }
        return wageEntry;
    }

    @Override
    public WorkedHoursEntry buildWorkedHoursEntry(FolioUser user, WorkedHours workedHours) {
        WorkedHoursEntry workedHoursEntry = new WorkedHoursEntry();
        fillWorkedHoursInformation(workedHoursEntry, workedHours);
        return workedHoursEntry;
    }

    @Override
    public List<WageEntry> buildWageEntries(FolioUser user, Folio folio, Position position) {
        // Actual positions mark today's wage as current and planned ones the first wage; the
        // comparison below uses object identity, so only the same instance these getters return is
        // marked.
        Wage currentWage = position.isActual() ? position.getWageFor(TimeUtils.today()) : position.getFirstWage();
        boolean canSeeSensibleData = user.canSeeCostRates(folio, position);
        List<WageEntry> wageEntries = newArrayList();
        for (Wage wage : position.getWages()) {
            wageEntries.add(buildWageEntry(user, folio, wage, currentWage == wage, canSeeSensibleData));
        }
        return wageEntries;
    }

    @Override
    public List<WageEntry> buildWageEntries(FolioUser user, Folio folio, Position position, String toCurrency) {
        // Same selection as the other overload, but each wage is converted from the folio currency
        // into toCurrency.
        Wage currentWage = position.isActual() ? position.getWageFor(TimeUtils.today()) : position.getFirstWage();
        boolean canSeeSensibleData = user.canSeeCostRates(folio, position);
        List<WageEntry> wageEntries = newArrayList();
        for (Wage wage : position.getWages()) {
            wageEntries.add(buildWageEntry(user, folio, wage, folio.getCurrencyCode(), toCurrency, currentWage == wage, canSeeSensibleData));
        }
        return wageEntries;
    }

    @Override
    public List<WorkedHoursEntry> buildWorkedHoursEntries(FolioUser user, Folio folio, ResourceEffort resourceEffort) {
        List<WorkedHoursEntry> workedHoursEntries = newArrayList();
        // One entry per worked-hours record, in the order the effort returns them.
        for (WorkedHours workedHours : resourceEffort.getWorkedHours()) {
            workedHoursEntries.add(buildWorkedHoursEntry(user, workedHours));
        }
        return workedHoursEntries;
    }

    @Override
    public PositionCostsEntry buildPositionCostsToDateEntry(FolioUser user, Folio folio, Position position,
                                                            Period evaluationPeriod) {
        PositionCostsEntry positionCostsEntry = new PositionCostsEntry();
        boolean canSeeSensibleData = user.canSeeCostRates(folio, position);
        // The current wage is judged at the end of the evaluation period here, not at today as in
        // buildWageEntries.
        Wage currentWage = position.isActual()
                ? position.getWageFor(evaluationPeriod.end())
                : position.getFirstWage();
        // One cost row per worked-hours cost in the evaluation period, combining its hours, the
        // wage that priced them and its regular, overtime and total cost.
        for (WorkedHoursCost workedHoursCost : position.getEffort(evaluationPeriod, folio).getCosts()) {
            PositionCostEntry positionCostEntry = new PositionCostEntry();
            fillWorkedHoursInformation(positionCostEntry, workedHoursCost.getWorkedHours());
            positionCostEntry.wage = buildWageEntry(user, folio, workedHoursCost.getWage(),
                    currentWage == workedHoursCost.getWage(), canSeeSensibleData);
            positionCostEntry.setCost(workedHoursCost.getCost());
            positionCostEntry.setOtCost(workedHoursCost.getOtCost());
            positionCostEntry.setTotalCost(workedHoursCost.getTotalCost());
            positionCostsEntry.addWorkedHoursCosts(positionCostEntry);
        }
        return positionCostsEntry;
    }

    @Override
    public ExpensePaymentsEntry buildExpenseCostsEntry(FolioUser user, Folio folio, Expense expense,
                                                       Period evaluationPeriod) {
        // Delegates to the private overload with the payments that fall inside the evaluation
        // period.
        return buildExpenseCostsEntry(user, folio, expense, expense.getPayments(folio, evaluationPeriod));
    }

    @Override
    public ExpenseCategoryEntry buildExpenseCategoryEntry(FolioUser user, Folio folio, ExpenseCategory expenseCategory,
                                                          Expenditures expenses, Period evaluationPeriod, TempoTeamRoles roles) {
        // Custom fields are fetched once per expenditure type and shared by every expense and
        // position entry in the category.
        ExpenseCategoryEntry expenseCategoryEntry = new ExpenseCategoryEntry(expenseCategory, expenses.getType(), user.getI18n());
        expenseCategoryEntry.setExpenseTypes(buildExpenseTypeEntries(user, folio, expenseCategory, expenses,
                customFieldFactory.getCustomFieldsForExpenses(folio, expenses.getType()), evaluationPeriod));
        expenseCategoryEntry.setPositionRoles(buildPositionTitleEntries(user, folio, expenseCategory, expenses,
                customFieldFactory.getCustomFieldsForPositions(folio, expenses.getType()), evaluationPeriod, roles));
        return expenseCategoryEntry;
    }

    @Override
    public Set<PositionRoleEntry> buildPositionTitleEntries(FolioUser user, Folio folio, ExpenseCategory expenseCategory,
                                                            Expenditures expenses, List<CustomField> customFields, Period evaluationPeriod, TempoTeamRoles roles) {
        SortedSet<PositionRoleEntry> positionTitleEntries = new TreeSet<PositionRoleEntry>();
        // A repeated role id reuses the role entry already in the set, so its positions are
        // appended to that entry.
        for (Integer roleId : expenses.getPositionRoleIds(expenseCategory)) {
            PositionRoleEntry positionRoleEntry = addPositionRoleEntryForRole(
                    positionTitleEntries, roleId, roles);
            positionRoleEntry.addPositions(buildPositionEntries(user, folio, expenseCategory, roleId, expenses, customFields, evaluationPeriod));
            // Each role entry gets a recurrence holding only the fixed position frequency.
            RecurrenceEntry recurrence = new RecurrenceEntry();
            recurrence.frequency = create(Position.FREQUENCY, user.getI18n());
            positionRoleEntry.recurrence = recurrence;
        }
        return positionTitleEntries;
    }

    @Override
    public Map<String, Object> createPositionMap(FolioUser user, Folio folio, PositionEditEntry entry) {
        // Category defaults to the localized OPEX name and reporter to the current user; sync and
        // user-rate flags are false, the external team slots are null, and an account is kept only
        // when its value is not blank.
        return Position.createFieldsMap(
                entry.name,
                entry.actual,
                entry.revenue,
                entry.category != null ? entry.category.name : create(ExpenseCategory.OPEX, user.getI18n()).name,
                user.getUserKey(),
                entry.description,
                folio.getId(),
                entry.otRule != null ? entry.otRule.id : null,
                0L,
                entry.getMember() != null ? entry.getMember().userKey : null,
                false,
                false,
                entry.labels,
                null,
                entry.workloadScheme != null ? entry.workloadScheme.id : null,
                entry.holidayScheme != null ? entry.holidayScheme.id : null,
                null,
                null,
                entry.teamRoleId,
                entry.account != null && StringUtils.isNotBlank(entry.account.value) ? entry.account.value : null
        );
    }

    @Override
    public Map<String, Object> createTeamMember(FolioUser user, Folio folio, PositionEditEntry entry) {
        // Requires a member on the entry; the reporter falls back to the current user, and sync is
        // on only for assigned entries, taking the entry's own flag when given and the folio's
        // setting otherwise.
        return Position.createFieldsMap(
                entry.name,
                entry.actual,
                entry.revenue,
                create(ExpenseCategory.OPEX, user.getI18n()).name,
                entry.reporter == null ? user.getUserKey() : entry.reporter.userKey,
                entry.description,
                folio.getId(),
                entry.otRule != null ? entry.otRule.id : null,
                0L,
                entry.getMember().userKey,
                entry.assigned() && (entry.isSynchedWithJIRA != null ? entry.isSynchedWithJIRA : folio.isSynchedWithJIRA()),
                entry.isApplyingUserRates(),
                entry.labels,
                null,
                entry.workloadScheme != null ? entry.workloadScheme.id : null,
                entry.holidayScheme != null ? entry.holidayScheme.id : null,
                entry.externalTeamMemberId,
                entry.externalTeam != null ? entry.externalTeam.teamId : null,
                entry.teamRoleId,
                entry.account != null && StringUtils.isNotBlank(entry.account.value) ? entry.account.value : null
        );
    }

    @Override
    public Map<String, Object> createConsultingRevenue(FolioUser user, Folio folio, PositionEditEntry entry) {
        // Always stored as revenue in the OPEX category with the current user as reporter; the
        // sync flag is passed exactly as the entry holds it.
        return Position.createFieldsMap(
                entry.name,
                entry.actual,
                true,
                create(ExpenseCategory.OPEX, user.getI18n()).name,
                user.getUserKey(),
                entry.description,
                folio.getId(),
                entry.otRule != null ? entry.otRule.id : null,
                0L,
                entry.getMember().userKey,
                entry.isSynchedWithJIRA,
                entry.isApplyingUserRates(),
                entry.labels,
                null,
                entry.workloadScheme != null ? entry.workloadScheme.id : null,
                entry.holidayScheme != null ? entry.holidayScheme.id : null,
                entry.externalTeamMemberId,
                entry.externalTeam != null ? entry.externalTeam.teamId : null,
                entry.teamRoleId,
                entry.account != null && StringUtils.isNotBlank(entry.account.value) ? entry.account.value : null
        );
    }

    @Override
    public List<CostEntry> buildCostEntriesForPeriod(List<Cost> costsOverTime, Period period) {
        List<CostEntry> costEntries = newArrayList();
        for (Cost cost : costsOverTime) {
            if (period.contains(cost.getDate())) {
                costEntries.add(CostEntry.from(cost));
            }
        }
        return costEntries;
    }

    @Override
    public Map<String, Object> createPositionWage(FolioUser user, PositionEntry entry, Long positionId) {
        // Only the first wage of the entry is stored; an entry with an empty wage list makes
        // get(0) throw.
        WageEntry wageEntry = entry.getWages().get(0);
        return Wage.createFieldsMap(datePickerHelper.parseToDate(wageEntry.startDate),
                datePickerHelper.parseToDate(wageEntry.endDate), wageEntry.getWage(), positionId);
    }

    @Override
    public Map<String, Object> createWageFieldsMap(FolioUser user, Position position, WageEntry wageEntry) {
        // Dates are parsed back from the date-picker strings before the map is built for the given
        // position.
        return Wage.createFieldsMap(datePickerHelper.parseToDate(wageEntry.startDate),
                datePickerHelper.parseToDate(wageEntry.endDate), wageEntry.getWage(), position.getId());
    }

    @Override
    public Map<String, Object> createExpenseMap(FolioUser user, Folio folio, ExpenseCategory expenseCategory, String expenseType, ExpenseEntry entry) {
        // Expects a recurrence with a frequency on the entry; weekdays are converted by
        // recurrenceOnWeekDays, and the monthly mode is null when no name was chosen.
        return Expense.createFieldsMap(
                entry.name,
                entry.actual,
                entry.revenue,
                entry.getAmount(),
                entry.currencyCode,
                expenseCategory.name(),
                expenseType,
                user.getUserKey(),
                entry.description,
                folio.getId(),
                entry.amortized,
                entry.recurrence.frequency.name,
                datePickerHelper.parseToDate(entry.recurrence.startDate),
                datePickerHelper.parseToDate(entry.recurrence.endDate),
                recurrenceOnWeekDays(entry.recurrence.recurrenceOn),
                getMonthlyRecurrenceBy(entry.recurrence),
                entry.recurrence.occurrences,
                entry.recurrence.interval,
                entry.labels,
                null,
                entry.account != null && StringUtils.isNotBlank(entry.account.value) ? entry.account.value : null
        );
    }

    @Override
    public List<ExportRow> buildExportPositionRow(FolioUser user, Folio folio, Expenditures expenseCollection, TempoTeamRoles roles) {
        List<ExportRow> expenditureEntries = Lists.newArrayList();
        for (Expenditure expense : expenseCollection.getExpenditures()) {
            // Each expenditure is cast to Position and can yield several rows, so the rows are
            // added with addAll.
            List<CustomField> fields = customFieldFactory.getCustomFieldsForPositions(folio, expenseCollection.getType());
            expenditureEntries.addAll(ExportRow.createPositionExportRows(user, folio,
                    (Position)expense, customFieldFactory.getCustomFieldExportEntriesFor(user, folio, expense, fields), roles));
        }
        return expenditureEntries;
    }

    @Override
    public List<ExportRow> buildExportExpenditureRow(FolioUser user, Folio folio, Expenditures expenseCollection) {
        List<ExportRow> expenditureEntries = Lists.newArrayList();
        for (Expenditure expense : expenseCollection.getExpenditures()) {
            // Each expenditure is cast to Expense and yields exactly one row.
            List<CustomField> fields = customFieldFactory.getCustomFieldsForExpenses(folio, expenseCollection.getType());
            expenditureEntries.add(ExportRow.createExpenseExportRow(folio, (Expense)expense,
                    customFieldFactory.getCustomFieldExportEntriesFor(user, folio, expense, fields)));
        }
        return expenditureEntries;
    }

    @Override
    public OTRuleEntry buildOvertimeRuleEntry(FolioUser user, Long ruleId) {
        // A null id and an id with no stored rule both give null.
        if (ruleId == null) {
            return null;
        }
        OTRule otRule = otRuleDao.load(ruleId);
        if (otRule != null) {
            OTRuleEntry entry = new OTRuleEntry();
            entry.id = otRule.getId();
            entry.name = otRule.getName();
            // The frequency text uses the frequency's i18n key with ".definition" appended, and is
            // inserted with the regular hours and coefficient into the rule description template.
            String frequency = user.getI18n().getText(otRule.getFrequency().getKey() + ".definition");
            entry.description = user.getI18n().getText("kt.folio.ot.rule.definition", otRule.getRegularHours(),
                    frequency, otRule.getCoefficient());
            return entry;
        }
        return null;
    }

    @Override
    public WorkloadSchemeEntry buildWorkloadSchemeEntry(FolioUser user, Position position) {
        // Schemes apply only to actual positions; planned or null positions get null.
        if (position != null && position.isActual()) {
            // Unassigned positions get the folio scheme flagged false, while an explicit
            // FOLIO_DEFAULT id gets it flagged true; an assigned position with no scheme id gives
            // null.
            if (!position.isAssigned()) {
                return WorkloadSchemeEntry.FolioWorkloadScheme(user, false);
            } else if (position.getWorkloadSchemeId() == null) {
                return null;
            } else if (WorkingScheduleFactory.FOLIO_DEFAULT.equals(position.getWorkloadSchemeId())) {
                return WorkloadSchemeEntry.FolioWorkloadScheme(user, true);
            } else {
                WorkloadScheme workloadScheme = workloadService.getScheme(position.getWorkloadSchemeId());
                // A stored scheme is flagged by whether the position is internal; an unknown
                // scheme id gives null.
                return workloadScheme != null ? new WorkloadSchemeEntry(workloadScheme, !position.isExternal()) : null;
            }
        }
        return null;
    }

    @Override
    public HolidaySchemeEntry buildHolidaySchemeEntry(FolioUser user, Position position) {
        // Follows the same cases as buildWorkloadSchemeEntry, for holiday schemes.
        if (position != null && position.isActual()) {
            if (!position.isAssigned()) {
                return HolidaySchemeEntry.FolioHolidayScheme(user, false);
            } else if (position.getHolidaySchemeId() == null) {
                return null;
            } else if (WorkingScheduleFactory.FOLIO_DEFAULT.equals(position.getHolidaySchemeId())) {
                return HolidaySchemeEntry.FolioHolidayScheme(user, true);
            } else {
                ServiceOutcome<HolidayScheme> holidayScheme = holidayService.getHolidayScheme(position.getHolidaySchemeId());
                // An invalid service outcome, such as an unknown scheme id, gives null instead of
                // an entry.
                return holidayScheme.isValid()
                        ? new HolidaySchemeEntry(holidayScheme.getReturnedValue(), !position.isExternal())
                        : null;
            }
        }
        return null;
    }

    @Override
    public List<WorkloadDayEntry> buildWeeklyScheduleEntry(FolioUser user, Folio folio, Long positionId) {
        List<WorkloadDayEntry> workloadDayEntries = Lists.newArrayList();
        Position position = positionDao.load(folio, positionId);
        CompleteRecurrenceFormat dayI18n = new CompleteRecurrenceFormat(datePickerHelper, user);
        // Working hours keyed by day number 1 to 7; a day missing from the map shows as 0 hours.
        Map<Integer, BigDecimal> weeklySchedule = position.getWorkingSchedule(folio).getWorkingHoursPerDay();
        for (int i = 1; i <= 7; i++) {
            BigDecimal hours = weeklySchedule.get(i);
            // Every row gets day index i and a localized day name, so the seven rows keep their
            // numbering even when reordered.
            WorkloadDayEntry dayEntry = new WorkloadDayEntry(0, i, hours != null ? hours.doubleValue() : 0d, false);
            dayEntry.name = dayI18n.getDayName(i);
            // Without ISO week numbering day 7 is moved to the front, giving the order 7, 1, 2, 3,
            // 4, 5, 6 instead of 1 through 7.
            if ((i == 7) && (!folio.isUsingIso8061())) {
                workloadDayEntries.add(0, dayEntry);
            } else {
                workloadDayEntries.add(dayEntry);
            }
        }
        return workloadDayEntries;
    }

    @Override
    public List<AllocationEntry> buildAllocationEntries(FolioUser user, Position position) {
        List<AllocationEntry> allocationEntries = Lists.newArrayList();
        // One entry per allocation, built by buildAllocationEntry.
        for (Allocation allocation : position.getAllocations()) {
            AllocationEntry allocationEntry = buildAllocationEntry(user, allocation);
            allocationEntries.add(allocationEntry);
        }
        return allocationEntries;
    }

    @Override
    public AllocationEntry buildAllocationEntry(FolioUser user, Allocation allocation) {
        AllocationEntry allocationEntry = new AllocationEntry();
        allocationEntry.startDate = datePickerHelper.parseDateToString(allocation.getStartDate());
        allocationEntry.endDate = datePickerHelper.parseDateToString(allocation.getEndDate());
        // Weight and rate both carry the allocation percentage; capacity is the allocation
        // expressed in hours.
        allocationEntry.weight = allocation.getPercentage();
        allocationEntry.setCapacity(allocation.inHours());
        allocationEntry.rate = allocation.getPercentage();
        allocationEntry.id = allocation.getId();
        allocationEntry.folioName = allocation.getFolioName();
        // Current when today falls inside the allocation period.
        allocationEntry.isCurrent = allocation.getPeriod().contains(TimeUtils.today());
        return allocationEntry;
    }

    @Override
    public AllocationEntry buildAllocationEntry(ResourceEffort resourceEffort) {
        // Built from the effort's worked-hours total rather than an allocation, so no weight, rate
        // or capacity is set.
        WorkedHours worked = resourceEffort.worked();
        AllocationEntry allocationEntry = new AllocationEntry();
        allocationEntry.startDate = datePickerHelper.parseDateToString(worked.getStartDate());
        allocationEntry.endDate = datePickerHelper.parseDateToString(worked.getEndDate());
        allocationEntry.worked = worked.getTotalEffort();
        allocationEntry.folioName = resourceEffort.getFolioName();
        allocationEntry.isCurrent = worked.getPeriod().contains(TimeUtils.today());
        return allocationEntry;
    }

    @Override
    public AllocationEntry buildAllocationEntryForTimeline(FolioUser user, Allocation allocation) {
        // Starts from the standard allocation entry, so dates, capacity and the current flag match
        // the non-timeline view.
        AllocationEntry allocationEntry = buildAllocationEntry(user, allocation);
        // Worked effort is added only when the allocation starts on or before today.
        if (DateUtils.beforeOrEquals(today(), allocation.getStartDate())) {
            allocationEntry.worked = allocation.worked();
        }
        return allocationEntry;
    }

    private ExpensePaymentsEntry buildExpenseCostsEntry(FolioUser user, Folio folio, Expense expense,
                                                        List<Payment> payments) {
        ExpensePaymentsEntry expensePaymentsEntry = new ExpensePaymentsEntry();
        // One row per payment, each carrying its own rate description.
        for (Payment expensePayment : payments) {
            ExpensePaymentEntry expensePaymentEntry = new ExpensePaymentEntry();
            expensePaymentEntry.setAmount(expensePayment.getAmount());
            expensePaymentEntry.date = datePickerHelper.parseDateToString(expensePayment.getDate());
            // Unlike the expense entry, which uses one rate, each payment's rate is looked up at
            // that payment's date.
            BigDecimal xRate = folio.getExchangeRates().forCurrency(expense.getCurrencyCode())
                    .forDate(expensePayment.getDate());
            expensePaymentEntry.xRateDesc = CurrencyUtils.getXRateDesc(user.getI18n(),
                    currencyAOService.getCurrency(expense.getCurrencyCode()),
                    currencyAOService.getCurrency(folio.getCurrencyCode()), xRate);
            expensePaymentsEntry.addPayment(expensePaymentEntry);
        }
        return expensePaymentsEntry;
    }

    private List<ExpenseTypeEntry> buildExpenseTypeEntries(FolioUser user, Folio folio,
                                                           ExpenseCategory expenseCategory, Expenditures expenses, List<CustomField> customFields, Period evaluationPeriod) {
        List<ExpenseTypeEntry> expenseTypeEntries = newArrayList();
        // One type entry per expense type in the category, each holding its expense entries.
        for (String type : expenses.getExpenseTypes(expenseCategory)) {
            ExpenseTypeEntry expenseTypeEntry = new ExpenseTypeEntry();
            // Expense type ids are generated with the flag false, unlike the true used for the
            // team member's type in revenue entries.
            expenseTypeEntry.id = idHelper.generateIdFromName(type, false);
            expenseTypeEntry.name = type;
            expenseTypeEntry.setExpenses(buildExpenseEntries(user, folio,
                    expenses.getExpenses(expenseCategory, type), customFields, evaluationPeriod));
            expenseTypeEntries.add(expenseTypeEntry);
        }
        return expenseTypeEntries;
    }

    private String getMonthlyRecurrenceBy(RecurrenceEntry recurrenceEntry) {
        LocalizedEnumEntry recurrenceBy = recurrenceEntry.recurrenceBy;
        // Gives null both when no monthly mode was chosen and when the chosen entry has no name.
        return recurrenceBy != null && recurrenceBy.name != null ? recurrenceBy.name : null;
    }

    private List<ExpenseEntry> buildExpenseEntries(FolioUser user, Folio folio, Expenditures expenses,
                                                   List<CustomField> customFields, Period evaluationPeriod) {
        List<ExpenseEntry> expenseEntries = newArrayList();
        for (Expenditure expense : expenses.getExpenditures()) {
            // Every expenditure in the collection is cast to Expense.
            ExpenseEntry expenseEntry = buildExpenseEntry(user, folio,
                    (Expense) expense, customFields, evaluationPeriod);
            expenseEntries.add(expenseEntry);
        }
        return expenseEntries;
    }

    private List<PositionEntry> buildPositionEntries(FolioUser user, Folio folio,
                                                     ExpenseCategory category, Integer roleId, Expenditures expenses,
                                                     List<CustomField> customFields, Period evaluationPeriod) {
        List<PositionEntry> positionEntries = newArrayList();
        for (Expenditure position : expenses.getPositions(category, roleId).getExpenditures()) {
            // Actual revenue positions get the revenue layout; all others use the position layout.
            if (position.isActualRevenue()) {
                positionEntries.add(buildRevenueEntry(user, folio,
                        (Position) position, customFields, evaluationPeriod));
            } else {
                positionEntries.add(buildPositionEntry(user, folio,
                        (Position) position, customFields, evaluationPeriod));
            }
        }
        return positionEntries;
    }

    private void fillBasicInfo(ExpenditureEntry entry, FolioUser user, Expenditure expense,
                               List<CustomField> customFields) {
        entry.id = expense.getId();
        entry.name = expense.getName();
        entry.description = expense.getDescription();
        // Fills the fields common to expenses and positions; the account is set only when the
        // expenditure has an account key, otherwise the entry's default stays.
        entry.reporter = buildUserEntry(user, expense.getReporter());
        entry.actual = expense.isActual();
        entry.revenue = expense.isRevenue();
        entry.customFieldValues = customFieldFactory.getCustomFieldEntriesFor(user, expense, customFields);
        entry.labels = expense.getLabels();
        if (expense.getAccountKey() != null) {
            entry.account = buildAccountValue(expense.getAccountKey());
        }
    }

    private RecurrenceEntry buildRecurrenceEntry(FolioUser user, Folio folio, Expenditure expenditure) {
        RecurrenceEntry recurrenceEntry = new RecurrenceEntry();
        // Expenses get full recurrence details; positions get only the fixed position frequency.
        if (expenditure instanceof Expense) {
            Expense expense = (Expense) expenditure;
            recurrenceEntry.frequency = create(expense.getFrequency(), user.getI18n());
            recurrenceEntry.startDate = datePickerHelper.parseDateToString(expense.getStartDate());
            // outOfScope is judged over the whole folio period, so an expense with no payment
            // anywhere in the folio is flagged.
            if (expense.getPayments(folio, folio.getPeriod()).isEmpty()) {
                recurrenceEntry.outOfScope = true;
            }
            recurrenceEntry.interval = expense.getInterval();
            recurrenceEntry.occurrences = expense.getNumberOfOccurrences();
            // Amortization is offered for any occurrence count other than exactly one.
            recurrenceEntry.canBeAmortized = expense.getNumberOfOccurrences() != 1;
            recurrenceEntry.recurrenceOn = recurrenceOnWeekDays(expense.getOnWeekDays());
            if (expense.getEndDate() != null) {
                recurrenceEntry.endDate = datePickerHelper.parseDateToString(expense.getEndDate());
            }
            if (expense.getMonthlyBy() != null) {
                recurrenceEntry.recurrenceBy = create(expense.getMonthlyBy(), user.getI18n());
            }
            // The display strings are formatted last because the recurrence service reads the
            // fields set above.
            recurrenceEntry.displayRecurrence = recurrenceService.formatRecurrence(user, recurrenceEntry);
            recurrenceEntry.displayRecurrenceWithoutDate =
                    recurrenceService.formatRecurrence(user, recurrenceEntry, RecurrenceStyle.COMPLETE_WITHOUT_DATES);
            recurrenceEntry.shortDisplayRecurrence =
                    recurrenceService.formatRecurrence(user, recurrenceEntry, RecurrenceStyle.SHORT);
        } else {
            recurrenceEntry.frequency = create(Position.FREQUENCY, user.getI18n());
        }
        return recurrenceEntry;
    }

    private void fillWorkedHoursInformation(WorkedHoursEntry workedHoursEntry, WorkedHours workedHours) {
        workedHoursEntry.id = workedHours.getId();
        workedHoursEntry.startDate = datePickerHelper.parseDateToString(workedHours.getStartDate());
        workedHoursEntry.endDate = datePickerHelper.parseDateToString(workedHours.getEndDate());
        // computed marks worked hours that were generated rather than entered.
        workedHoursEntry.computed = workedHours.wasGenerated();
        workedHoursEntry.setEffort(workedHours.getEffort());
        workedHoursEntry.setOtEffort(workedHours.getOtEffort());
        workedHoursEntry.setTotalEffort(workedHours.getTotalEffort());
        workedHoursEntry.setOverhead(workedHours.getOverhead());
        // Current when today falls inside the worked-hours period.
        workedHoursEntry.isCurrent = workedHours.getPeriod().contains(TimeUtils.today());
    }

    private PositionRoleEntry addPositionRoleEntryForRole(Set<PositionRoleEntry> positionTitleEntries,
                                                          Integer roleId, TempoTeamRoles roles) {
        // Finds the role entry with the role's id already in the set, or creates and adds one with
        // the role's id and name.
        TeamRole role = roles.getTeamRole(roleId);
        for (PositionRoleEntry positionRoleEntry : positionTitleEntries) {
            if (positionRoleEntry.id.equals(role.getId())) {
                return positionRoleEntry;
            }
        }
        PositionRoleEntry positionRoleEntry = new PositionRoleEntry();
        positionRoleEntry.id = role.getId();
        positionRoleEntry.name = role.getName();
        positionTitleEntries.add(positionRoleEntry);
        return positionRoleEntry;
    }

}
