/*
 * Models a staffed resource cost, meaning a named member with wages, allocations and worked hours,
 * and turns it into per-day payments, capacity and issue costs for a folio. Most calculations
 * funnel through getPayments, which builds a ResourceEffort over a clipped period and splits each
 * cost into one Payment per costed day using the effective working schedule and OT rule. The wage,
 * allocation and worked-hours lists are mutable and shared through their getters. Derivations such
 * as planned, rescheduled, filtered or per-category positions work on a copy made by copyFieldsTo,
 * so the receiver is left unchanged.
 */
package com.pridedor.folio.model.expense;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.Label;
import com.pridedor.folio.model.ResourceCapacity;
import com.pridedor.folio.model.audit.Audited;
import com.pridedor.folio.model.issue.IssueDetails;
import com.pridedor.folio.model.issue.PositionIssueCost;
import com.pridedor.folio.model.issue.Scope;
import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.model.member.ResourceEffort;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.member.WorkedHours;
import com.pridedor.folio.model.member.WorkedHoursCost;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.time.WorkingSchedule;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.util.math.Range;
import com.pridedor.folio.util.math.WageTerm;
import com.pridedor.platform.annotation.EventType;
import com.pridedor.platform.annotation.PublicApi;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

/**
 * Represents a resource allocated as an {@link Expenditure}.
 *
 * <p>A position holds its {@link Wage}s, an optional {@link WorkingSchedule} and its
 * {@link Allocation}s.</p>
 */
@PublicApi(basePackageName = "com.pridedor.budget",
           event = { EventType.CREATED , EventType.UPDATED , EventType.DELETED })
@Label(value = "kt.folio.position")
public class Position extends Expenditure<Position> implements Cloneable {
    private static final long serialVersionUID = 4277167382908446204L;

    // Returns the persisted column names: the superclass columns first, then the position columns
    // that createFieldsMap fills under the same keys.
    public static String[] fields () {
        return ArrayUtils.addAll( Expenditure.fields() ,
                                  new String[] {
                                          "OTRULE_ID",
                                          "SYNCHED_WITH_JIRA",
                                          "APPLY_USER_RATES",
                                          "EFFORT",
                                          "MEMBER",
                                          "HOLIDAY_SCHEME_ID",
                                          "WORKLOAD_SCHEME_ID",
                                          "EXTERNAL_TEAM_MEMBER_ID",
                                          "EXTERNAL_TEAM_ID" ,
                                          "TEAM_ROLE_ID"
                                  } ) ;
    }
    // Passed by name as the frequency column of every field map that createFieldsMap builds.
    public static final Frequency FREQUENCY = Frequency.HOURLY;
    // Sentinel that hasAnExternalBrokenLink and hasExistingExternalTeam compare against; a stored
    // id of -1 marks a link to an external team that no longer exists.
    public static final Integer DELETED_EXTERNAL_TEAM_ID = -1;
    // Same -1 sentinel for the external team member id; only hasAnExternalBrokenLink reads it.
    public static final Integer DELETED_EXTERNAL_TEAM_MEMBER_ID = -1;
    // Holds a member key, or null or the literal "unassigned", and isAssigned treats both of those
    // as unassigned.
    @Audited @Label(value = "kt.folio.member")
    private String member;
    // Raw flag; isSynchedWithJIRA also requires an assigned member, while the filter methods
    // further down read this field directly.
    @Audited @Label(value = "kt.folio.configure.sync.jira")
    private boolean synchedWithJIRA;
    // Persisted id of the OT rule; the resolved rule object used in cost calculations is held
    // separately in otRule.
    @Audited @Label(value = "kt.folio.ot.rule")
    private Long otRuleId;
    @Audited @Label(value = "kt.folio.workload.scheme")
    private Integer workloadSchemeId;
    @Audited @Label(value = "kt.folio.holiday.scheme")
    private Integer holidaySchemeId;
    @Audited @Label(value = "kt.folio.role")
    private Integer teamRoleId;
    @Audited @Label(value = "kt.folio.apply.user.rates")
    private boolean applyUserRates;

    // Resolved OT rule passed to WorkedHoursCost.perDay and WorkedHours.filterEffortByLabel; it
    // may be null, which hasOtRule reports.
    private OTRule otRule;

    private List<Wage> wages = Lists.newArrayList() ;
    // Capacity source for actual revenue positions (see getCapacityAllocations); filled by
    // setConsultantAllocations.
    private List<Allocation> consultingAllocations = Lists.newArrayList() ;
    // Kept in insertion order, because addAllocation does not sort; first and last allocation,
    // start and end dates and allocation period all depend on that order.
    private List<Allocation> allocations = Lists.newArrayList() ;
    // addWorkedHours keeps this sorted in natural order, but setWorkedHours stores whatever list
    // it is given.
    private List<WorkedHours> workedHours = Lists.newArrayList() ;
    // Null means the position falls back to the folio's schedule in getWorkingSchedule(Folio).
    private WorkingSchedule workingSchedule = null ; // maybe the positions working schedule is set

   @Deprecated
   private Long budgetedEffort;

   // Null on both external ids means the position is not external (see isExternal); -1 marks a
   // deleted link.
   private Integer externalTeamMemberId;
   private Integer externalTeamId;


    public Position(Long id) {
        super( id );
    }

    public String getMember() {
        return this.member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public boolean isSynchedWithJIRA() {
        // An unassigned position never reports as synched, whatever the stored flag says.
        return this.synchedWithJIRA && isAssigned() ;
    }

    public void setSynchedWithJIRA(boolean synchedWithJIRA) {
        this.synchedWithJIRA = synchedWithJIRA;
    }

    public boolean isApplyingUserRates() {
        return this.applyUserRates ;
    }

    public void setApplyUserRates( boolean applyUserRates ) {
        this.applyUserRates = applyUserRates;
    }

    public Long getOTRuleId() {
        return this.otRuleId ;
    }

    public void setOTRuleId( Long otRuleId ) {
        this.otRuleId = otRuleId;
    }

    public Integer getWorkloadSchemeId() {
        return this.workloadSchemeId;
    }

    public void setWorkloadSchemeId( Integer workloadSchemeId ) {
        this.workloadSchemeId = workloadSchemeId;
    }

    public boolean hasWorkloadSchemeId() {
        return this.getWorkloadSchemeId() != null;
    }

    public Integer getHolidaySchemeId() {
        return this.holidaySchemeId;
    }

    public void setHolidaySchemeId(Integer holidaySchemeId) {
        this.holidaySchemeId = holidaySchemeId;
    }

    public boolean hasHolidaySchemeId() {
        return this.holidaySchemeId != null;
    }

    public void setExternalTeamMemberId(Integer externalTeamMemberId) {
        this.externalTeamMemberId = externalTeamMemberId;
    }

    public Integer getExternalTeamMemberId() {
        return externalTeamMemberId;
    }

    public Integer getExternalTeamId() {
        return this.externalTeamId;
    }

    public void setExternalTeamId(Integer externalTeamId) {
        this.externalTeamId = externalTeamId;
    }

    public Integer getTeamRoleId() {
        return teamRoleId;
    }

    public void setTeamRoleId(Integer teamRoleId) {
        this.teamRoleId = teamRoleId;
    }

    public Maybe<WorkingSchedule> getWorkingSchedule() {
        // Exposes only the position's own schedule; use the Folio overload to get the folio
        // fallback.
        return Option.option(this.workingSchedule);
    }

    public WorkingSchedule getWorkingSchedule(Folio client) {
        // Falls back to the folio's schedule when none is set; getPayments and getAverageWage go
        // through this.
        return hasWorkingSchedule() ? this.workingSchedule : client.getWorkingSchedule();
    }

    public void setWorkingSchedule(WorkingSchedule workingSchedule) {
        this.workingSchedule = workingSchedule;
        // After the schedule changes, points every current allocation back at this position.
        for (Allocation allocation : allocations) {
            allocation.setPosition(this);
        }
    }

    public boolean hasWorkingSchedule() {
        return this.workingSchedule != null;
    }

    public List<WorkedHours> getWorkedHours() {
        return this.workedHours ;
    }

    public WorkedHours getWorkedHours(Long workedHoursId) {
        // Linear scan; entries without an id are skipped, so a null workedHoursId never matches,
        // and null is returned when nothing matches.
        for (WorkedHours workedHours : getWorkedHours()) {
            //id can be null
            if (workedHours.getId() != null && workedHours.getId().equals(workedHoursId)) {
                return workedHours;
            }
        }
        return null;
    }

    public void setWorkedHours( List<WorkedHours> workedHours ) {
        this.workedHours = workedHours;
    }

    public void addWorkedHours(WorkedHours workedHours) {
        this.workedHours.add(workedHours);
        // Resorts after each add so the list stays in natural order for
        // getEarliestExplicitWorkedHoursDate.
        Collections.sort(this.workedHours);
    }

    public List<Wage> getWages() {
        return this.wages;
    }

    public void setWages( List<Wage> wages ) {
        this.wages = wages;
    }

    public void addWage( Wage wage ) {
        this.wages.add( wage );
        // Resorting keeps getFirstWage returning the first wage in natural order and
        // getWageDescending its reverse.
        Collections.sort( this.wages );
    }

    public Wage getFirstWage() { return getWages().isEmpty() ? null : getWages().get( 0 ) ; }

    public Maybe<Allocation> getFirstAllocation() {
        // Returns the allocation first inserted, not necessarily the earliest by date.
        return this.allocations.isEmpty()
                ? Option.none( Allocation.class )
                : Option.<Allocation>some( this.allocations.get( 0 ) ) ;
    }


    public Maybe<Allocation> getLastAllocation() {
        return this.allocations.isEmpty()
                ? Option.none( Allocation.class )
                : Option.<Allocation>some( this.allocations.get( this.allocations.size() - 1 ) ) ;
    }

    public List<Allocation> getAllocations() {
        return this.allocations ;
    }

    public void setAllocations( List<Allocation> allocations ) {
        this.allocations = allocations;
    }

    public void addAllocation( Allocation a ) {
        this.allocations.add( a );
    }

    public Maybe<LocalDate> getStartDate(Folio client) {
        // The folio period bounds which allocations count toward the start date.
        Period evaluationPeriod = client.getPeriod();
        //if it's actual position and has not been assigned we need to avoid getting the allocations in the past.
        if (this.isActual() && !this.isAssigned()) {
            // For an actual unassigned position the window begins today, so allocations lying
            // entirely in the past are ignored.
            evaluationPeriod = evaluationPeriod.startingOn(TimeUtils.today());
        }
        // Returns the clipped start of the first allocation, in list order, that overlaps the
        // window; none when nothing overlaps.
        for ( Allocation allocation : this.allocations ) {
            Period intersectionPeriod = allocation.getPeriod().intersect( evaluationPeriod );
            if (intersectionPeriod.isValid()) {
                return Option.some(intersectionPeriod.start());
            }
        }
        return Option.none() ;
    }

    public Maybe<LocalDate> getEndDate(Folio client) {
        Period evaluationPeriod = client.getPeriod();
        //if it's actual position and has not been assigned we need to avoid getting the allocations in the past.
        if (this.isActual() && !this.isAssigned()) {
            evaluationPeriod = evaluationPeriod.startingOn(TimeUtils.today());
        }
        LocalDate endDate = null;
        // Unlike getStartDate this keeps scanning, so the result is the clipped end of the last
        // overlapping allocation in list order.
        for ( Allocation allocation : this.allocations ) {
            Period allocationInFolioTimeFrame = allocation.getPeriod().intersect(evaluationPeriod);
            if (allocationInFolioTimeFrame.isValid()) {
                endDate = allocationInFolioTimeFrame.end();
            }
        }
        return endDate == null ? Option.none(LocalDate.class) : Option.some(endDate);
    }

    // Spans from the first allocation's start to the last allocation's end without clipping to the
    // folio; none when there are no allocations or either date is missing.
    public Maybe<Period> getAllocationPeriod() {
        Maybe<LocalDate> allocationStart = getEarliestAllocationDate();
        if (!allocationStart.isDefined()) {
            return Option.none(Period.class);
        }
        Maybe<LocalDate> allocationEnd = getLatestAllocationDate();
        if (!allocationEnd.isDefined()) {
            return Option.none(Period.class);
        }
        return Option.some(new Period(allocationStart.get(), allocationEnd.get()));
    }

    public void setConsultantAllocations(List<Allocation> memberAllocations) {
        // Always starts a fresh list, so earlier consultant allocations are dropped.
        this.consultingAllocations = Lists.newArrayList();
        // With no member allocations given, each own allocation is copied at 100 percent; for
        // example a 40 percent allocation becomes a 100 percent consultant allocation over the
        // same dates.
        if(memberAllocations == null || memberAllocations.isEmpty()) {
            for(Allocation allocation: allocations) {
                Allocation copiedAllocation = allocation.copy();
                copiedAllocation.setPercentage(MathUtils.HUNDRED);
                consultingAllocations.add(copiedAllocation);
            }
        } else {
            // The given allocations are added as they are, so the list holds those same objects.
            for(Allocation memberAllocation: memberAllocations) {
                consultingAllocations.add(memberAllocation);
            }
        }
    }


    public boolean isAssigned() {
        // The literal "unassigned" is treated the same as a null member.
        return !(this.member == null || this.member.equals( "unassigned" )) ;
    }

    public boolean isInTeam() {
        return true;
    }

    public static Map<String, Object> createFieldsMap(String name, boolean actual, boolean revenue,
                                                      String category, String reporter,
                                                      String description, Long folioId,
                                                      Long otRuleId, Long budgetedEffort,
                                                      String member, boolean synchedWithJIRA, boolean applyingUserRates, Set<String> labels,
                                                      Long baselineId, Integer workloadSchemeId,
                                                      Integer holidaySchemeId,
                                                      Integer externalTeamMemberId, Integer teamId,
                                                      Integer teamRoleId, String accountKey) {
        // Delegates the common expenditure columns to the superclass overload and passes the team
        // role id as the type, so a null role becomes the string "null".
        Map<String, Object> map = createFieldsMap( name,
                                                   actual,
                                                   revenue,
                                                   category,
                                                   FREQUENCY.name(),
                                                   String.valueOf(teamRoleId),
                                                   reporter,
                                                   description,
                                                   folioId,
                                                   labels,
                                                   baselineId,
                                                   accountKey) ;

        //set the values related to the position
        map.put( "OTRULE_ID",  otRuleId ) ;
        map.put( "SYNCHED_WITH_JIRA",  synchedWithJIRA) ;
        map.put( "APPLY_USER_RATES", applyingUserRates) ;
        map.put( "EFFORT",  budgetedEffort ) ;
        map.put( "MEMBER",  member ) ;
        map.put( "HOLIDAY_SCHEME_ID",  holidaySchemeId) ;
        map.put( "WORKLOAD_SCHEME_ID", workloadSchemeId) ;
        map.put( "EXTERNAL_TEAM_MEMBER_ID",  externalTeamMemberId ) ;
        map.put( "EXTERNAL_TEAM_ID",  teamId ) ;
        map.put( "TEAM_ROLE_ID",  teamRoleId );
        // Overwrites the TYPE entry with the same string value of the team role id that was passed
        // as the type above.
        map.put("TYPE", String.valueOf(teamRoleId));
        return map;
    }

    public Map<String, Object> copyToFolio(Long folioId, FolioUser reporter) {
        // Copy with no baseline id.
        return copyToFolio(folioId, reporter, null) ;
    }

    public Map<String, Object> copyToFolio(Long folioId, FolioUser reporter, Long baselineId) {
         return copyToFolio(folioId, reporter.getUserKey(), baselineId);
    }

    public Map<String, Object> copyToBaseline(Long baselineId) {
        // Keeps the current folio id and stored reporter and only stamps the baseline id.
        return copyToFolio(getFolioId(), getReporter(), baselineId) ;
    }

    private Map<String, Object> copyToFolio(Long folioId, String reporter, Long baselineId) {
        // Passes isSynchedWithJIRA(), not the raw flag, so a copy of an unassigned position is
        // stored as not synched.
        return createFieldsMap( getName() ,
                                isActual() ,
                                isRevenue() ,
                                getCategory().name() ,
                                reporter ,
                                getDescription() ,
                                folioId ,
                                getOTRuleId() ,
                                getBudgetedEffort() ,
                                getMember() ,
                                isSynchedWithJIRA() ,
                                isApplyingUserRates(),
                                getLabels(),
                                baselineId,
                                getWorkloadSchemeId(),
                                getHolidaySchemeId(),
                                getExternalTeamMemberId(),
                                getExternalTeamId(),
                                getTeamRoleId(),
                                getAccountKey()
        ) ;
    }

    public Wage getWageFor(final LocalDate date) {
        // Walks the wages in reverse natural order and returns the first one passing
        // DateUtils.beforeOrEquals(date, startDate), or null when none passes.
        return Iterables.find(getWageDescending(), new Predicate<Wage>() {
            public boolean apply(Wage wage) {
                return DateUtils.beforeOrEquals(date, wage.getStartDate());
            }
        }, null);
    }

    public Maybe<Allocation> getAllocationFor(final LocalDate date, Folio folio) {
        // Dates outside the folio period never match, even when an allocation covers them.
        if (!folio.getPeriod().contains(date)) return Option.none() ;
        // First allocation in list order that includes the date; overlapping allocations after it
        // are ignored.
        Allocation allocation = Iterables.find(getAllocations(), new Predicate<Allocation>() {
            public boolean apply(Allocation allocation) {
                return allocation.includes(date);
            }
        }, null);
        return allocation == null ? Option.none(Allocation.class) : Option.some(allocation);
    }


    @Override
    public PositionActualCost actualCostTo(Folio client, Period toDatePeriod) {
       // The end of the to-date period is used as the present day that splits what ResourceEffort
       // treats as past and future.
       return new PositionActualCost(
               getPayments(client, toDatePeriod.end(), toDatePeriod)) ;
    }

    @Override
    public String getCategoryKey() {
        // Revenue wins over category, so a revenue position always maps to the consulting label
        // whatever its CAPEX or OPEX category.
        if (isRevenue()) {
            return Labels.CONSULTING.getKey();
        }
        if (getCategory().equals(ExpenseCategory.CAPEX)) {
            return Labels.SALARY_CAPEX.getKey();
        }
        return Labels.SALARY_OPEX.getKey();
    }

    public List<Payment> getPayments(Folio folio, final LocalDate presentDay, Period evaluationPeriod) {
        List<Payment> payments = Lists.newArrayList();
        // For an actual position in a closed folio, payments stop at the earlier of the period end
        // and the folio's last active date.
        LocalDate absoluteEnd = isActual() && folio.isClosed()
                                             ? DateUtils.earliest(evaluationPeriod.end(), folio.getLastActiveDate())
                                             : evaluationPeriod.end();
        // The period carries the effective schedule's non-working days, so ResourceEffort sees
        // which days are off.
        Period paymentPeriod = new Period(evaluationPeriod.start(), absoluteEnd, getWorkingSchedule(folio).getNonWorkingDays());
        // An invalid period, for example an end clipped to before the start, yields an empty list
        // instead of an error.
        if (!paymentPeriod.isValid()) return Lists.newArrayList();
        ResourceEffort resourceEffort = getEffort(paymentPeriod, folio);
        // Must be set before getCosts, which is the call that produces the costs from this effort.
        resourceEffort.setPresentDay(presentDay);
        List<WorkedHoursCost> effortCosts = resourceEffort.getCosts();
        for (WorkedHoursCost effortCost : effortCosts) {
            // Each cost is split into per-day costs using the effective schedule and the OT rule,
            // which may be null.
            List<WorkedHoursCost> effortCostPerDay = effortCost.perDay(getWorkingSchedule(folio), otRule);
            for (WorkedHoursCost dayEffortCost : effortCostPerDay) {
                // Days without a cost produce no payment, so the list holds only costed days.
                if (dayEffortCost.hasCost()) {
                    WorkedHours dayEffort = dayEffortCost.getWorkedHours();
                    Payment payment = new Payment();
                    payment.setIncurredDate(dayEffort.getStartDate());
                    payment.setRegularHoursAmount(dayEffortCost.getCost());
                    payment.setOtAmount(dayEffortCost.getOtCost());
                    payment.setRegularHoursEffort(dayEffort.getEffort());
                    payment.setOtEffort(dayEffort.getOtEffort());
                    payment.setExpenditure(this);
                    // Records the wage amount in force for that day, taken from the Wage attached
                    // to the cost.
                    payment.setWage(dayEffortCost.getWage().getWage());
                    payments.add(payment);
                }
            }
        }
        return payments;
    }

    public static List<Payment> getPayments(Folio folio, Period evaluationPeriod, final List<Position> positions) {
        // Uses today as the present day.
        return getPayments(folio, evaluationPeriod, TimeUtils.today(), positions);
    }

    public static List<Payment> getPayments(Folio folio, Period evaluationPeriod, final LocalDate presentDay, final List<Position> positions) {
        List<Payment> payments = Lists.newArrayList();
        // Concatenates each position's payments in list order; an empty list gives an empty
        // result.
        for (Position position : positions) {
            payments.addAll(position.getPayments(folio, presentDay, evaluationPeriod));
        }
        return payments;
    }

    private List<Allocation> getCapacityAllocations() {
        // Actual revenue positions are measured on their consultant allocations, others on their
        // own allocations.
        return isActualRevenue()? consultingAllocations: getAllocations();
    }

    public ResourceEffort getEffort(Period period, final Folio folio) {
        return new ResourceEffort(period, this, folio);
    }

    public ResourceCapacity getCapacity(Folio folio) {
        // Capacity from tomorrow to the folio end, so today and earlier are excluded.
        return getCapacity(DateUtils.tomorrow(), folio);
    }

    public ResourceCapacity getCapacityFromFolioStart(Folio folio) {
        return getCapacity(folio.getStartDate(), folio);
    }

    public ResourceCapacity getCapacity(LocalDate fromDate, Folio folio) {
        return getCapacity(new Period(fromDate, folio.getEndDate()), folio);
    }

    public ResourceCapacity getCapacity(Period period, Folio folio) {
        ResourceCapacity resourceCapacity = new ResourceCapacity(member);
        // The start is never earlier than the folio start.
        LocalDate evaluationStart = DateUtils.latest(folio.getStartDate(), period.start());
        // An actual position is also cut at the folio's closed date; a planned one runs to the
        // requested end.
        LocalDate evaluationEnd = isActual() ? DateUtils.earliest(folio.getClosedDate(), period.end()) : period.end();
        Period evaluationPeriod = new Period(evaluationStart, evaluationEnd);
        // Each allocation is trimmed to the evaluation period, and allocations outside it are
        // skipped.
        for(Allocation allocation : getCapacityAllocations()) {
            Maybe<Allocation> allocationInEvaluationPeriod = allocation.forPeriod(evaluationPeriod);
            if (allocationInEvaluationPeriod.isDefined()) {
                resourceCapacity.addAllocation(allocationInEvaluationPeriod.get());
            }
        }
        return resourceCapacity;
    }

    public Map<Period, Wage> getWagePeriods(Folio folio) {
        return Wage.getWagePeriods(getWages(), folio);
    }

    public List<Wage> getWageDescending() {
        // Sorts a copy, so the position's own wage order is untouched.
        List<Wage> wages = Lists.newArrayList(getWages());
        Collections.sort(wages, Collections.<Wage>reverseOrder());
        return wages;
    }

    public Position deallocateOn(LocalDate date, Folio folio) {
        // Works on a copy; this position keeps all its allocations.
        Position deAllocated = copy();
        Iterator<Allocation> iterator = deAllocated.getAllocations().iterator();
        while (iterator.hasNext()) {
            Allocation allocation = iterator.next();
            // Drops every allocation for which DateUtils.afterOrEquals(date, startDate) holds.
            if (DateUtils.afterOrEquals(date, allocation.getStartDate())) {
                iterator.remove();
            }
        }
        if (deAllocated.allocations.isEmpty()) {
            // When nothing is left, a zero-percent placeholder with id -1 covering the single day
            // is added, so the copy still has an allocation.
            deAllocated.addAllocation(Allocation.anAllocation(-1L, new Period(date, date), BigDecimal.ZERO, folio, this));
        } else {
            Allocation lastAllocation = Iterables.getLast(deAllocated.allocations);
            // Otherwise the last remaining allocation, unless inactive or already ending before
            // the date, is cut to end the day before; for day D its end becomes D minus one day.
            if (!lastAllocation.isInactivePeriod() && !lastAllocation.getPeriod().endsBefore(date)) {
                lastAllocation.setEndDate(DateUtils.theDayBefore(date));
            }
        }
        return deAllocated;
    }

    public boolean hasBeenAllocatedAsOf(LocalDate date, Folio folio) {
        Maybe<LocalDate> effectiveDate = getStartDate(folio);
        // Relies on getStartDate, so the date is tested against the clipped start of the first
        // overlapping allocation.
        return effectiveDate.isDefined() && DateUtils.beforeOrEquals(date, effectiveDate.get()) ;
    }

    public boolean hasBeenActiveAsOf(final LocalDate date, final Folio folio) {
        // Counts either an allocation or actual worked effort, so a position with logged hours but
        // no allocation still qualifies.
        return hasBeenAllocatedAsOf(date, folio) || hasEffortAsOf(date, folio);
    }

    private boolean hasEffortAsOf(final LocalDate date, final Folio folio) {
        Period period = new Period(folio.getStartDate(), date);
        // A date before the folio start gives an invalid period and returns false without
        // computing effort.
        if (!period.isValid()) return false;
        ResourceEffort effort = getEffort(period, folio);
        return effort.worked().hasEffort();
    }

    public boolean isActiveOn(final LocalDate date, final Folio folio) {
        // Requires an assigned member as well as an active allocation.
        return this.isAssigned() && isAllocatedOn(date, folio);
    }

    public boolean isAllocatedOn(final LocalDate date, final Folio folio) {
        Maybe<Allocation> allocation = getAllocationFor(date, folio);
        // An allocation flagged as an inactive period does not count as allocated.
        return allocation.isDefined() && !allocation.get().isInactivePeriod();
    }

    public Position copyAsTransient() {
        // A null id lets the copy be stored as a new record.
        Position position = new Position(null);
        copyFieldsTo(position);
        return position ;
    }

    @Override
    public Position copy() {
        Position position = new Position(getId());
        copyFieldsTo(position);

        return position ;
    }

    private void copyFieldsTo( Position position ) {
        // Superclass fields are copied first, then the position's own fields.
        copyTo(position) ;
        position.setBudgetedEffort(getBudgetedEffort());
        position.setMember(getMember());
        // Copies the member-gated value, so the copy of an unassigned position has the flag off.
        position.setSynchedWithJIRA(isSynchedWithJIRA());
        position.setApplyUserRates(isApplyingUserRates());
        position.setOTRuleId(getOTRuleId());
        position.setOtRule(getOtRule());
        position.setWorkloadSchemeId(getWorkloadSchemeId());
        position.setHolidaySchemeId(getHolidaySchemeId());
        position.setExternalTeamMemberId(getExternalTeamMemberId());
        position.setExternalTeamId(getExternalTeamId());
        position.setType(getType());
        position.setTeamRoleId(getTeamRoleId());
        // The copy has no allocations yet at this point, so the loop in setWorkingSchedule touches
        // none of them.
        position.setWorkingSchedule(getWorkingSchedule().getOrNull());
        // Each wage is copied and re-added through addWage, so the copy's list is resorted after
        // every add.
        for(Wage wage : getWages()) {
            position.addWage(wage.copy());
        }
        for(Allocation allocation : getAllocations()) {
            position.addAllocation(allocation.copy());
        }
        // Rebuilt from the copied allocations instead of copying the consultant list, so with any
        // allocations present both lists share the same allocation objects.
        position.setConsultantAllocations(position.getAllocations());
        // Adding through addWorkedHours resorts the copied entries into natural order.
        for(WorkedHours hours : getWorkedHours()) {
            position.addWorkedHours(hours.copy());
        }
    }

    public void setEffortWith(String label, Folio folio) {
        for (WorkedHours workedHours : getWorkedHours()) {
            // Filters each worked-hours entry in place; unlike the filter methods further down,
            // this changes this position rather than a copy.
            workedHours.filterEffortByLabel(otRule, this, folio, label);
        }
    }

    public void setOtRule( OTRule otRule ) {
        this.otRule = otRule;
    }

    public OTRule getOtRule() {
        return otRule ;
    }

    public boolean hasOtRule() {
        return otRule != null;
    }

    public BigDecimal getWorkedHoursIn(final Folio folio,
                                       final Period period) {
        ResourceEffort resourceEffort = getEffort(period, folio);
        // Total worked effort in the period, as computed by ResourceEffort.
        return resourceEffort.worked().getTotalEffort();
    }

    public Position projectedAfterFolioEnd(LocalDate endDate, final Folio folio) {
        // The copy gets the effective schedule, possibly the folio's, restricted to a period
        // ending on the given end date.
        Position projected = copy();
        WorkingSchedule originalSchedule = getWorkingSchedule(folio);
        projected.setWorkingSchedule(originalSchedule.forPeriod(originalSchedule.getPeriod().endingOn(endDate)));

        // Without allocations the only change is the extended schedule.
        if (projected.allocations == null || projected.allocations.isEmpty()) return projected;
        Allocation lastAllocation = Iterables.getLast(projected.allocations);
        // Only a last allocation that ends with the folio is extended; the extended one replaces
        // it at the end of the list.
        if (lastAllocation.endsWithFolio()) {
            Allocation extendedAllocation = lastAllocation.extendTo(endDate);
            projected.allocations.remove(lastAllocation);
            projected.addAllocation(extendedAllocation);
        }

        return projected;
    }

    public boolean isTeamMember() {
        // Actual non-revenue positions are team members.
        return isActual() && !isRevenue() ;
    }

    public Maybe<LocalDate> getEarliestAllocationDate() {
        // Null as the default turns a missing allocation into none.
        return Option.option(getEarliestAllocationDate(null)) ;
    }

    public LocalDate getEarliestAllocationDate(LocalDate defaultDate) {
        Maybe<Allocation> firstAllocation = getFirstAllocation();
        // Start date of the first inserted allocation, which is the earliest only if allocations
        // were added in date order.
        return firstAllocation.isDefined() ? firstAllocation.get().getStartDate() : defaultDate ;
    }

    public Maybe<LocalDate> getLatestAllocationDate() {
        return Option.option(getLatestAllocationDate(null)) ;
    }

    public LocalDate getLatestAllocationDate(LocalDate defaultDate) {
        Maybe<Allocation> lastAllocation = getLastAllocation();
        // End date of the last inserted allocation.
        return lastAllocation.isDefined() ? lastAllocation.get().getEndDate() : defaultDate ;
    }

    public Maybe<LocalDate> getEarliestWageDate() {
        Wage firstWage = getFirstWage();
        // First wage in the sorted list, or none when there are no wages.
        return firstWage != null ? Option.some(firstWage.getStartDate()) : Option.none(LocalDate.class) ;
    }

    public Maybe<LocalDate> getEarliestExplicitWorkedHoursDate() {
        LocalDate earliestWorkedHoursStartDate = null;
        // Returns the start of the first non-generated entry in list order; it is the earliest
        // only when the list is sorted, as addWorkedHours keeps it.
        for (WorkedHours effort : workedHours) {
            if (!effort.wasGenerated()) {
                earliestWorkedHoursStartDate = effort.getStartDate();
                break;
            }
        }
        return Option.option(earliestWorkedHoursStartDate);
    }

    public Maybe<Wage> getWage(final Long wageId) {
        return Option.option(Iterables.find(wages, new Predicate<Wage>() {
            public boolean apply(Wage input) {
                // A null wage id matches the first wage that has no id yet.
                return wageId == null ? input.getId() == null : wageId.equals(input.getId());
            }
        }, null));
    }

    public Maybe<Wage> updateWageEffectiveDate(Long wageId, LocalDate newEffectiveDate) {
        Maybe<Wage> wageToUpdate = getWage(wageId);
        if (wageToUpdate.isDefined()) {
            wageToUpdate.get().setStartDate(newEffectiveDate);
            // Resorts the list, as addWage does, so its order is restored after the change.
            Collections.sort(wages);
        }
        return wageToUpdate;
    }

    public boolean deleteWage(Long wageId) {
        Maybe<Wage> wageToDelete = getWage(wageId);
        // False when no wage has that id or the removal fails.
        return wageToDelete.isDefined() && wages.remove(wageToDelete.get());
    }

    public boolean hasSameMemberAs(Position otherPosition) {
        // Null-safe on both members; two null members count as the same.
        return otherPosition != null && StringUtils.equals(member, otherPosition.member);
    }

    public boolean hasSameExternalId(Position otherPosition) {
        // All three of team id, member id and member must match.
        return otherPosition != null && hasSameExternalTeamId(otherPosition)
                && hasSameExternalTeamMemberId(otherPosition)
                && hasSameMemberAs(otherPosition);
    }

    private boolean hasSameExternalTeamId(Position otherPosition) {
        if (otherPosition == null) return false;
        // Two null team ids count as equal.
        if (externalTeamId == null) return otherPosition.externalTeamId == null;
        return otherPosition.externalTeamId != null && externalTeamId.equals(otherPosition.externalTeamId);
    }

    private boolean hasSameExternalTeamMemberId(Position otherPosition) {
        if (otherPosition == null) return false;
        if (externalTeamMemberId == null) return otherPosition.externalTeamMemberId == null;
        return otherPosition.externalTeamMemberId != null && externalTeamMemberId.equals(otherPosition.externalTeamMemberId);
    }

    public boolean hasAnExternalBrokenLink() {
        // True when either external id holds the -1 deleted sentinel.
        return DELETED_EXTERNAL_TEAM_MEMBER_ID.equals(externalTeamMemberId) || DELETED_EXTERNAL_TEAM_ID.equals(externalTeamId);
    }

    public boolean isExternal() {
        // Needs both ids, so a position with only one of them set is not external.
        return externalTeamMemberId != null && externalTeamId != null;
    }

    public boolean hasExistingExternalTeam() {
        return isExternal() && !DELETED_EXTERNAL_TEAM_ID.equals(externalTeamId);
    }

    public boolean isFromTeam(Integer externalTeamId) {
        // A null team id argument never matches.
        return isExternal() && externalTeamId != null && this.externalTeamId.equals(externalTeamId);
    }

    // Clears both ids, so isExternal turns false afterwards.
    public void unlink() {
        setExternalTeamId(null);
        setExternalTeamMemberId(null);
    }

    public void clearAllocations() {
       allocations.clear();
    }

    public void clearConsultantAllocations(){
        consultingAllocations.clear();
    }

    public void clearWorkedHours() {
        workedHours.clear();
    }

    public void clearWages() {
        wages.clear();
    }

    @Deprecated
    public Long getBudgetedEffort() {
        return budgetedEffort;
    }

    @Deprecated
    public void setBudgetedEffort(Long budgetedEffort) {
        this.budgetedEffort = budgetedEffort;
    }

    public boolean hasSameAllocationsAs(final Position otherPosition) {
        // Equal sizes are required, then each allocation here needs a match in the other position;
        // matching is not one-to-one, so duplicates are not counted.
        return allocations.size() == otherPosition.allocations.size() && Iterables.all(allocations, new Predicate<Allocation>() {
            public boolean apply(final Allocation allocation) {
                return Iterables.any(otherPosition.allocations, new Predicate<Allocation>() {
                    public boolean apply(Allocation otherPositionAllocation) {
                        // compareTo ignores scale, so percentages such as 50 and 50.00 match.
                        return allocation.getPercentage().compareTo(otherPositionAllocation.getPercentage()) == 0
                                && allocation.getStartDate().equals(otherPositionAllocation.getStartDate())
                                && allocation.getEndDate().equals(otherPositionAllocation.getEndDate());
                    }
                });
            }
        });
    }

    /**
     * Creates a planned position out of an actual position.
     *
     * If the position has no allocations it defaults to use the average wage
     * and a zero allocation for the whole duration of the folio.
     * @param folio folio
     * @return the planned position or a copy of the position if it's already planned
     */
    public Position asPlannedPosition(Folio folio) {
        // Planned positions are only copied as transient, with nothing reset.
        if(!isActual()) return copyAsTransient();
        Position copiedPosition = createPlannedPosition();
        Maybe<Period> allocationPeriod = getAllocationPeriod();
        if (allocationPeriod.isDefined()) {
            // The allocation is clipped to the folio period before it is used for both the
            // allocation and the wage start.
            Period allocationPeriodInFolio = allocationPeriod.get().intersect(folio.getPeriod());
            ResourceCapacity capacity = getCapacityFromFolioStart(folio);
            // Total capacity hours from the folio start become one effort-based allocation, with
            // its percentage kept in the range 0 to 100.
            copiedPosition.addAllocation(Allocation.anAllocationFromEffort(allocationPeriodInFolio, capacity.inHours(), folio, new Range(BigDecimal.ZERO, MathUtils.HUNDRED)));
            // The single wage is the allocation-weighted average and starts where the clipped
            // allocation starts.
            copiedPosition.addWage(Wage.aWage(null, folio.getCurrencyCode(), getAverageWageWeightedByAllocation(folio), allocationPeriodInFolio.start()));
        } else {
            copiedPosition.addWage(Wage.aWage(null, folio.getCurrencyCode(), getAverageWage(folio), folio.getStartDate()));
            // With no allocations, a zero-percent allocation covering the whole folio is used
            // instead.
            copiedPosition.addAllocation(Allocation.anAllocation(folio.getPeriod(), BigDecimal.ZERO, folio));
        }
        return copiedPosition;
    }

    public Position asPlannedPosition(Folio folio, BigDecimal effort, Period period) {
        // Same as the one-argument version, but effort and period come from the caller and the
        // wage is weighted by working days.
        if(!isActual()) return copyAsTransient();
        Position copiedPosition = createPlannedPosition();
        Period allocationPeriodInFolio = period.intersect(folio.getPeriod());
        // This call passes no 0 to 100 range, unlike the one-argument version.
        copiedPosition.addAllocation(Allocation.anAllocationFromEffort(allocationPeriodInFolio, effort, folio));
        copiedPosition.addWage(Wage.aWage(null, folio.getCurrencyCode(), getAverageWage(folio), allocationPeriodInFolio.start()));
        return copiedPosition;
    }

    public Position asPlannedConsulting(BigDecimal markup) {
        // Keeps wages, allocations and worked hours of a transient copy and marks it planned OPEX
        // revenue.
        Position copiedPosition = copyAsTransient();
        copiedPosition.setCategory(ExpenseCategory.OPEX);
        copiedPosition.setRevenue(true);
        copiedPosition.setActual(false);
        for(Wage wage : copiedPosition.getWages()) {
            // Each wage is multiplied by the markup at scale 10; a markup of 1.2 turns a wage of
            // 50 into 60.
            wage.setWage(MathUtils.multiply(wage.getWage(), markup, 10));
        }
        return copiedPosition;
    }

    private Position createPlannedPosition() {
        // Starts from a transient copy and strips everything tied to an actual member, leaving an
        // empty planned shell for the callers to fill with one allocation and one wage.
        Position copiedPosition = copyAsTransient();
        copiedPosition.setActual(false);
        copiedPosition.clearWages();
        copiedPosition.clearAllocations();
        copiedPosition.clearConsultantAllocations();
        copiedPosition.clearWorkedHours();
        copiedPosition.setMember(null);
        copiedPosition.setApplyUserRates(false);
        copiedPosition.setExternalTeamId(null);
        copiedPosition.setExternalTeamMemberId(null);
        copiedPosition.setHolidaySchemeId(null);
        copiedPosition.setOTRuleId(null);
        copiedPosition.setSynchedWithJIRA(false);
        copiedPosition.setWorkloadSchemeId(null);
        return copiedPosition;
    }

    public BigDecimal getAverageWageWeightedByAllocation(Folio folio) {
        ResourceCapacity capacity = getCapacityFromFolioStart(folio);
        // Each wage period in the folio contributes one term.
        Map<Period, Wage> wagePeriods = Wage.getWagePeriods(wages, folio);
        List<WageTerm> wageTerms = Lists.newArrayList();
        // Each wage is weighted by the capacity hours falling in its period; for example, wages of
        // 40 over 100 hours and 60 over 300 hours give the terms (40, 100) and (60, 300).
        wagePeriods.forEach((period, wage) -> wageTerms.add(WageTerm.asTerm(wage.getWage(), capacity.forPeriod(period).inHours())));
        // Averaged at scale 10.
        return MathUtils.weightedAverage(wageTerms, 10);
    }

    public BigDecimal getAverageWage(Folio folio) {
        Map<Period, Wage> wagePeriods = Wage.getWagePeriods(wages, folio);
        List<WageTerm> wageTerms = Lists.newArrayList();
        // Here the weight is the number of working days in each wage period on the effective
        // schedule, not the capacity hours.
        wagePeriods.forEach((period, wage) -> wageTerms.add(WageTerm.asTerm(wage.getWage(), getWorkingSchedule(folio).forPeriod(period).countWorkingDays())));
        return MathUtils.weightedAverage(wageTerms, 10);
    }

    public Position withWages(List<Wage> wages) {
        Position teamMemberCopy = copy();
        // The given wages are copied and sorted, replacing the copy's own wages.
        teamMemberCopy.wages = Wage.copy(wages);
        Collections.sort(teamMemberCopy.wages);
        return teamMemberCopy;
    }

    public Position filterWorkedHoursByAccount(final String accountKey) {
        final Position filteredPosition = copy();
        // Reads the raw flag, not isSynchedWithJIRA, and returns an unfiltered copy when it is
        // off.
        if (!synchedWithJIRA) {
            return filteredPosition;
        }
        // Lists.transform returns a lazy view; newArrayList materialises it so each entry is
        // filtered once now.
        filteredPosition.workedHours = Lists.newArrayList(Lists.transform(workedHours, new Function<WorkedHours, WorkedHours>() {
            @Override
            public WorkedHours apply(WorkedHours workedHours) {
                return workedHours.filterEffortByAccount(accountKey);
            }
        }));
        return filteredPosition;
    }

    public Position filterWorkedHoursByIssue(final Long issueId) {
        final Position filteredPosition = copy();
        // Same shape as filterWorkedHoursByAccount, keeping only the effort booked to the given
        // issue.
        if (!synchedWithJIRA) {
            return filteredPosition;
        }
        filteredPosition.workedHours = Lists.newArrayList(Lists.transform(workedHours, new Function<WorkedHours, WorkedHours>() {
            @Override
            public WorkedHours apply(WorkedHours workedHours) {
                return workedHours.filterEffortByIssue(issueId);
            }
        }));
        return filteredPosition;
    }

    private Position withoutLoggedEffort() {
        final Position filteredPosition = copy();
        if (!synchedWithJIRA) {
            return filteredPosition;
        }
        // Keeps only effort not logged against issues; getCostOnIssue spreads it by issue weight.
        filteredPosition.workedHours = Lists.newArrayList(Lists.transform(workedHours, new Function<WorkedHours, WorkedHours>() {
            @Override
            public WorkedHours apply(WorkedHours workedHours) {
                return workedHours.nonLoggedEffort();
            }
        }));
        return filteredPosition;
    }

    public boolean hasWorkedHours() {
        return !workedHours.isEmpty();
    }

    @Override
    public PositionIssueCost getCostOnIssue(IssueDetails issue, Scope scope, Period allocationScopeEvaluationPeriod) {
        // A synched position uses the given scope as is, others get the scope applicable to this
        // position.
        Scope applicableScope = isSynchedWithJIRA() ? scope : scope.getApplicableScopeFor(this);
        // Issues outside the scope get a cost object with no cost or effort set.
        if (!applicableScope.includes(issue)) return new PositionIssueCost(this, issue);

        // When synched, cost and effort come from the hours logged on this issue only.
        Position filteredPosition = isSynchedWithJIRA() ? filterWorkedHoursByIssue(issue.getId()) : this;
        // Payments are computed with today as the present day.
        List<Payment> payments = filteredPosition.getPayments(scope.getFolio(), TimeUtils.today(), allocationScopeEvaluationPeriod);
        BigDecimal totalCost = CostOverTime.getCostsOverTime(allocationScopeEvaluationPeriod, payments).finalAmount();
        BigDecimal totalEffort = filteredPosition.getEffort(allocationScopeEvaluationPeriod, scope.getFolio()).worked().getTotalEffort();
        BigDecimal issueCost = totalCost;
        BigDecimal issueEffort = totalEffort;
        if (isSynchedWithJIRA()) {
            // Built from this position, not the filtered one, so it holds effort not logged
            // against any issue.
            final Position positionWithoutLoggedHours = withoutLoggedEffort();
            BigDecimal issueOverriddenEffort = positionWithoutLoggedHours.getEffort(allocationScopeEvaluationPeriod, scope.getFolio()).worked().getTotalEffort();
            // Only positive non-logged effort is added, weighted by the issue's share from
            // applyIssueWeight, on top of the directly logged cost and effort.
            if (issueOverriddenEffort.compareTo(BigDecimal.ZERO) > 0) {
                payments = positionWithoutLoggedHours.getPayments(scope.getFolio(), TimeUtils.today(), allocationScopeEvaluationPeriod);
                BigDecimal issueOverriddenCost = CostOverTime.getCostsOverTime(allocationScopeEvaluationPeriod, payments).finalAmount();
                issueCost = issueCost.add(applicableScope.applyIssueWeight(issue, issueOverriddenCost));
                issueEffort = issueEffort.add(applicableScope.applyIssueWeight(issue, issueOverriddenEffort));
            }
        } else {
            // Without sync, the whole cost and effort of the period are scaled by the issue
            // weight.
            issueCost = applicableScope.applyIssueWeight(issue, totalCost);
            issueEffort = applicableScope.applyIssueWeight(issue, totalEffort);
        }
        return new PositionIssueCost(this, issue).withCost(issueCost).andEffort(issueEffort);
    }

    @Override
    public PositionIssueCost getCostOnIssue(IssueDetails issue, Scope scope) {
        // Narrows the superclass result to the position cost type.
        return (PositionIssueCost) super.getCostOnIssue(issue, scope);
    }

    public Position reschedule(final int daysDifference) {
        // Only planned positions can be shifted; actual ones throw.
        if (isActual()) throw new IllegalStateException("Cannot reschedule an actual position");
        Position rescheduledPosition = copy();
        // Allocations and wages are shifted by the given number of days; worked hours stay as
        // copied.
        rescheduledPosition.setAllocations(Lists.newArrayList(Lists.transform(allocations, new Function<Allocation, Allocation>() {
            @Override
            public Allocation apply(Allocation allocation) {
                return allocation.reschedule(daysDifference);
            }
        })));
        rescheduledPosition.setWages(Lists.newArrayList(Lists.transform(wages, new Function<Wage, Wage>() {
            @Override
            public Wage apply(Wage wage) {
                return wage.reschedule(daysDifference);
            }
        })));
        return rescheduledPosition;
    }

    public Position forCategory(Folio folio, ExpenseCategory expenseCategory) {
        // Splitting applies only to non-revenue synched positions in folios that capitalize
        // expenses; all others return a plain copy.
        if (!isRevenue() && isSynchedWithJIRA() && folio.isUsingExpenseCapitalization()) {
            List<WorkedHours> categoryWorkedHours = Lists.newArrayList();
            for (WorkedHours workedHours : getWorkedHours()) {
                // Each entry is split by expense category, using account sync and the folio's
                // capitalized issue labels.
                Map<ExpenseCategory,WorkedHours> workedHoursByCategory = workedHours.breakDownByExpenseCategory(
                        folio.isSynchedWithAccounts(),
                        folio.getCapitalizedIssuesLabels().toArray(new String[0]));
                WorkedHours someWorkedHours = workedHoursByCategory.get(expenseCategory);
                // Generated entries with no effort in this category are dropped.
                if (someWorkedHours.wasGenerated() && !someWorkedHours.hasEffort()) {
                    continue;
                }
                categoryWorkedHours.add(someWorkedHours);
            }
            // The copy takes the category's worked hours and the requested category.
            Position actualPosition = copy();
            actualPosition.setWorkedHours(categoryWorkedHours);
            actualPosition.setCategory(expenseCategory);
            return actualPosition;
        }
        return copy();
    }
}
