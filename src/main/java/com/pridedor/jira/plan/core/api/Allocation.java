/*
 * Allocation ties an assignee to a plan item and scope over a date range whose end is exclusive,
 * and turns that range into per-day plan logs. Instances are made only by the nested
 * AllocationBuilder, which is filled by setters, by copying another allocation, or from a REST
 * AllocationBean. build() runs validate() first and returns null when any error is found, so
 * callers of build() must handle null. getPlanLogs intersects the assignee's day schedules with
 * the range and plans either a fixed secondsPerDay or a commitment fraction of each day's required
 * seconds. Equality uses the id, or for two unsaved allocations the parent id, assignee and dates.
 */
package com.pridedor.jira.plan.core.api;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.core.userschedule.api.DaySchedule;
import com.pridedor.core.view.api.DateUtils;
import com.pridedor.folio.model.time.Period;
import com.pridedor.jira.plan.core.approvals.PlanApproval;
import com.pridedor.jira.plan.core.rest.api.AllocationBean;
import com.pridedor.jira.plan.core.rest.mapper.PlanApprovalMapper;
import com.pridedor.jira.plan.core.util.ScheduleHelper;
import com.pridedor.platform.annotation.EventType;
import com.pridedor.platform.annotation.PublicApi;
import com.pridedor.platform.api.annotation.Discouraged;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Fields are set only through the builder constructor; the class has getters but no setters.
 */
@PublicApi(basePackageName = "com.pridedor.planner", event = {EventType.CREATED, EventType.UPDATED,
        EventType.DELETED})
public class Allocation {
    // Zero marks an unsaved allocation, which switches equals and hashCode to comparing content.
    private int id;
    // Only the parent's id takes part in equality, through parentId.
    private Allocation parent;
    private long planItemId;
    private PlanItemType planItemType;
    // Read together with scopeType; getScopeType reports TEAM when the type was never set.
    private long scopeId;
    private ScopeType scopeType;
    private String assigneeKey;
    private AssigneeType assigneeType;
    private String description;
    // Stored as a fraction, not a percent: the bean constructor divides by 100, so 50 becomes 0.5
    // and plans half of each day's required seconds.
    @Discouraged(reason = "Do not use this for user-plans, only for team-plans", possibleAlternative = "secondsPerDay & includeNonWorkingDays")
    private Double commitment;
    // Null or any number. Time which is planned.
    private Long secondsPerDay;
    // When true, days with zero required seconds still get a plan log (see shouldIncludeDay).
    private boolean includeNonWorkingDays;
    private String createdBy;
    private DateTime createdAt;
    private String updatedBy;
    private DateTime updatedAt;
    private LocalDate startDate;
    private LocalTime startTimePerDay;
    // endDate is exclusive
    private LocalDate endDate;
    // Exclusive like endDate: the bean constructor adds one day to the inclusive end it receives.
    private LocalDate recurrenceEndDate;
    private RecurrenceRule rule;
    private boolean reflected;
    private boolean recurring;
    private PlanApproval planApproval;

    private Allocation(AllocationBuilder builder) {
        this.id = builder.id;
        this.parent = builder.parent;
        this.planItemId = builder.planItemId;
        this.planItemType = builder.planItemType;
        this.scopeId = builder.scopeId;
        this.scopeType = builder.scopeType;
        this.assigneeKey = builder.assigneeKey;
        this.assigneeType = builder.assigneeType;
        this.description = builder.description;
        this.commitment = builder.commitment;
        this.secondsPerDay = builder.secondsPerDay;
        this.includeNonWorkingDays = builder.includeNonWorkingDays;
        this.createdBy = builder.createdBy;
        this.createdAt = builder.createdAt;
        this.updatedBy = builder.updatedBy;
        this.updatedAt = builder.updatedAt;
        this.startDate = builder.startDate;
        this.startTimePerDay = builder.startTimePerDay;
        this.endDate = builder.endDate;
        this.recurrenceEndDate = builder.recurrenceEndDate;
        this.rule = builder.rule;
        this.reflected = builder.reflected;
        this.recurring = builder.recurring;
        this.planApproval = builder.planApproval;
    }

    public int getId() {
        return id;
    }

    public Allocation getParent() {
        return parent;
    }

    public long getPlanItemId() {
        return planItemId;
    }

    public PlanItemType getPlanItemType() {
        return planItemType;
    }

    public long getScopeId() {
        return scopeId;
    }

    public ScopeType getScopeType() {
        // A null scope type reads as TEAM, so copying through AllocationBuilder.allocation turns
        // an unset scope into TEAM, and that copy then passes the scope check in validate.
        return scopeType != null ? scopeType : ScopeType.TEAM;
    }

    public String getAssigneeKey() {
        return assigneeKey;
    }

    public AssigneeType getAssigneeType() {
        return assigneeType;
    }

    public String getDescription() {
        return description;
    }

    @Discouraged(reason = "Do not use this for user-plans, only for team-plans", possibleAlternative = "secondsPerDay & includeNonWorkingDays")
    public Double getCommitment() {
        // A null commitment reads as 0, so this getter never returns null; as a result the
        // commitment branch in getPlanLogBuilder runs whenever secondsPerDay is null and then
        // plans 0 seconds.
        if (commitment == null) {
            return 0d;
        }
        return commitment;
    }

    public Long getSecondsPerDay() {
        return secondsPerDay;
    }

    public boolean isIncludeNonWorkingDays() {
        return includeNonWorkingDays;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public DateTime getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public DateTime getUpdatedAt() {
        return updatedAt;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalTime getStartTimePerDay() {
        return startTimePerDay;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public LocalDate getRecurrenceEndDate() {
        return recurrenceEndDate;
    }

    public RecurrenceRule getRule() {
        return rule;
    }

    public boolean isReflected() {
        return reflected;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public PlanApproval getPlanApproval() {
        return planApproval;
    }

    // The second element is the exclusive end date, one day after the last planned day.
    public Pair<LocalDate, LocalDate> getTimeFrame() {
        return Pair.of(getStartDate(), getEndDate());
    }

    public LocalDateRange getDateRange() {
        // Builds the range with an exclusive end, matching how endDate is stored.
        return LocalDateRange.withEndExclusive(getStartDate(), getEndDate());
    }

    // The user must not be null, since its key is read directly.
    public boolean isCreatedBy(TempoUser user) {
        return Objects.equals(user.getKey(), getCreatedBy());
    }

    // Only USER assignees can match; a team allocation is never planned on a user even if the keys
    // are equal.
    public boolean isPlannedOn(TempoUser user) {
        return AssigneeType.USER.equals(getAssigneeType()) && Objects.equals(user.getKey(), getAssigneeKey());
    }

    public Period asFolioPeriod() {
        // The end date of an allocation is exclusive, while a folio Period's end is inclusive,
        // so one day is removed from the end.
        return new Period(getStartDate(), getEndDate().minusDays(1));
    }

    // With an exclusive end, a one-day allocation has an end exactly one day after its start;
    // throws if either date is null.
    public boolean isSingleDayAllocation() {
        return Days.daysBetween(getStartDate(), getEndDate()).getDays() == 1;
    }

    // Loads the assignee's day schedules only for this allocation's range and delegates with the
    // configured default working day length.
    public List<PlanLog> getPlanLogs(ScheduleHelper scheduleHelper) {
        List<DaySchedule> userSchedule = scheduleHelper.getUserSchedule(getAssigneeKey(), getDateRange());

        return getPlanLogs(userSchedule, scheduleHelper.getDefaultWorkingSecondsPerDay());
    }

    // Yields one PlanLog per schedule day that lies in the allocation period and passes
    // shouldIncludeDay; an empty or non-overlapping schedule gives an empty list.
    public List<PlanLog> getPlanLogs(List<DaySchedule> userSchedule, long defaultWorkingSecondsPerDay) {
        List<DaySchedule> daySchedulesWithinAllocation = Lists.newArrayList(
            filterDaySchedulesForAllocation(userSchedule));
        List<PlanLog> planLogs = Lists.newArrayList();
        if (!daySchedulesWithinAllocation.isEmpty()) {
            for (DaySchedule daySchedule : daySchedulesWithinAllocation) {
                if (shouldIncludeDay(daySchedule)) {
                    PlanLog.Builder planLogBuilder = getPlanLogBuilder(daySchedule, defaultWorkingSecondsPerDay);
                    planLogs.add(planLogBuilder.build());
                }
            }
        }
        return planLogs;
    }

    // Collections2.filter returns a lazy view, so the caller copies the result into its own list
    // before iterating.
    private Collection<DaySchedule> filterDaySchedulesForAllocation(Collection<DaySchedule> daySchedules) {
        return Collections2.filter(Lists.newArrayList(daySchedules),
                DaySchedule.Predicates.filterDaysForPeriod(getStartDate(), getEndDate()));
    }

    private boolean shouldIncludeDay(DaySchedule daySchedule) {
        // A day counts if it has required working time, or non-working days are included, or the
        // allocation is one day long; so a one-day allocation placed on a day off still yields a
        // log.
        return daySchedule.getRequiredSeconds() > 0 || isIncludeNonWorkingDays() || isSingleDayAllocation();
    }

    // Example: secondsPerDay null, commitment 0.5 and a day requiring 28800 seconds plan 14400
    // seconds; on a day requiring 0 seconds the default working seconds per day are used instead.
    private PlanLog.Builder getPlanLogBuilder(DaySchedule daySchedule, long defaultWorkingSecondsPerDay) {
        PlanLog.Builder planLogBuilder = PlanLog.Builder.aPlanLog()
                .withAllocation(this)
                .withDay(daySchedule.getDate());
        // A set secondsPerDay wins over commitment and plans the same amount on every included
        // day, whatever that day's schedule requires.
        if (getSecondsPerDay() != null) {
            planLogBuilder.withTimePlannedSeconds(getSecondsPerDay());
        } else if (getCommitment() != null) {
            double requiredSeconds = daySchedule.getRequiredSeconds() > 0
                    ? daySchedule.getRequiredSeconds()
                    : defaultWorkingSecondsPerDay;
            planLogBuilder.withTimePlannedSeconds(requiredSeconds * getCommitment());
        }
        return planLogBuilder;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same runtime class, so a subclass instance is never equal to an
        // Allocation.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Allocation allocation = (Allocation) o;
        // Unsaved allocations (id 0 on both sides) are compared by parent id, assignee and dates.
        // This path requires assigneeKey, assigneeType, startDate and endDate to be
        // non-null on both objects, otherwise it throws NullPointerException.
        if (id == 0 && allocation.getId() == 0) {
            // if both allocation ids are unset then compare other properties
            return Objects.equals(parentId(this), parentId(allocation)) &&
                    assigneeKey.equals(allocation.getAssigneeKey()) &&
                    assigneeType.equals(allocation.getAssigneeType()) &&
                    startDate.equals(allocation.getStartDate()) &&
                    endDate.equals(allocation.getEndDate());
        }
        // When at least one id is set, only ids are compared, so an unsaved allocation never
        // equals a saved one.
        return id == allocation.id;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: saved allocations hash by id alone, unsaved ones add the same fields
        // equals compares, and throw NullPointerException if any of those besides the parent is
        // null.
        int result = 31 * id;
        if (id == 0) {
            result += Objects.hashCode(parentId(this)) +
                    assigneeKey.hashCode() +
                    assigneeType.hashCode() +
                    startDate.hashCode() +
                    endDate.hashCode();
        }
        return result;
    }

    // Null when there is no parent, so two parentless allocations match on this part of equals.
    private static Integer parentId(Allocation allocation) {
        return allocation.getParent() != null ? allocation.getParent().getId() : null;
    }

    // Mutable collector of allocation fields; nothing is checked until build, validate or isValid
    // is called.
    public static class AllocationBuilder {
        private int id;
        private Allocation parent;
        private long planItemId;
        private PlanItemType planItemType;
        private long scopeId;
        private ScopeType scopeType;
        private String assigneeKey;
        private AssigneeType assigneeType;
        private String description;
        private Double commitment;
        private Long secondsPerDay;
        private boolean includeNonWorkingDays;
        private String createdBy;
        private DateTime createdAt;
        private String updatedBy;
        private DateTime updatedAt;
        private LocalDate startDate;
        private LocalTime startTimePerDay;
        // endDate is exclusive
        private LocalDate endDate;
        private LocalDate recurrenceEndDate;
        private RecurrenceRule rule;
        private boolean reflected;
        private boolean recurring;
        private PlanApproval planApproval;

        public AllocationBuilder() {
        }

        /**
         * A null bean leaves every field at its default, which build() will then reject as
         * invalid.
         */
        public AllocationBuilder(AllocationBean bean, UserRepository userRepository,
                                 PlanApprovalMapper approvalMapper) {
            if (bean == null) {
                return;
            }
            this.id = bean.getId();
            if (bean.getPlanItem() != null) {
                this.planItemId = bean.getPlanItem().getId();
                this.planItemType = bean.getPlanItem().getType();
            }
            if (bean.getScope() != null) {
                this.scopeId = bean.getScope().getId();
                this.scopeType = ScopeType.fromString(bean.getScope().getType());
            }
            if (bean.getAssignee() != null) {
                AssigneeType type = AssigneeType.fromString(bean.getAssignee().getType());
                // User assignees arrive as user names and are stored as keys; the type is resolved
                // first because the conversion depends on it.
                this.assigneeKey = convertAssigneeNameToKey(bean.getAssignee().getKey(), type, userRepository);
                this.assigneeType = type;
            }
            this.description = bean.getDescription();
            // Team allocations keep only the commitment, converted from percent to fraction (for
            // example 80 becomes 0.8), and ignore any secondsPerDay in the bean.
            if (AssigneeType.TEAM.equals(assigneeType)) {
                if (bean.getCommitment() != null) {
                    this.commitment = bean.getCommitment() / 100.0d;
                }
            } else {
                // Other assignees keep secondsPerDay, and fall back to a commitment fraction only
                // when secondsPerDay is absent.
                this.secondsPerDay = bean.getSecondsPerDay();
                if (bean.getSecondsPerDay() == null && bean.getCommitment() != null) {
                    this.commitment = bean.getCommitment() / 100.0d;
                }
            }
            this.includeNonWorkingDays = bean.isIncludeNonWorkingDays();

            if (bean.getStart() != null) {
                this.startDate = new LocalDate(bean.getStart());
            }
            if (bean.getStartTime() != null) {
                this.startTimePerDay = new LocalTime(bean.getStartTime());
            }
            if (bean.getEnd() != null) {
                // The bean's end date is inclusive; adding one day gives the exclusive end used
                // everywhere else in Allocation.
                this.endDate = new LocalDate(bean.getEnd()).plusDays(1);
            }
            if (bean.getRecurrence() != null) {
                rule = RecurrenceRule.fromString(bean.getRecurrence().getRule());
                // A NEVER rule reuses the already converted endDate; any other rule takes the
                // bean's inclusive recurrence end and makes it exclusive by adding one day.
                recurrenceEndDate = RecurrenceRule.NEVER == rule ?
                        endDate :
                        new LocalDate(bean.getRecurrence().getEndDate()).plusDays(1);
            } else {
                // Without recurrence data the allocation does not repeat and its recurrence ends
                // with the allocation itself.
                rule = RecurrenceRule.NEVER;
                recurrenceEndDate = endDate;
            }
            if (bean.getPlanApproval() != null) {
                // The approval mapper receives the bean id so the approval is tied to this
                // allocation.
                planApproval = approvalMapper.fromBean(bean.getPlanApproval(), bean.getId());
            }
        }

        /**
         * Team and other non-user names pass through unchanged; a user name that the repository
         * cannot resolve is kept as given.
         */
        private String convertAssigneeNameToKey(String name, AssigneeType type, UserRepository userRepository) {
            if (AssigneeType.USER.equals(type)) {
                TempoUser assignee = userRepository.getUserByNameEvenWhenUnknown(name);
                return assignee != null ? assignee.getKey() : name;
            } else {
                // only user names are converted to keys
                return name;
            }
        }

        public AllocationBuilder id(int id) {
            this.id = id;
            return this;
        }

        public AllocationBuilder parent(Allocation parent) {
            this.parent = parent;
            return this;
        }

        public AllocationBuilder planItemId(long planItemId) {
            this.planItemId = planItemId;
            return this;
        }

        public AllocationBuilder planItemType(PlanItemType planItemType) {
            this.planItemType = planItemType;
            return this;
        }

        public AllocationBuilder scopeId(long scopeId) {
            this.scopeId = scopeId;
            return this;
        }

        public AllocationBuilder scopeType(ScopeType scopeType) {
            this.scopeType = scopeType;
            return this;
        }

        public AllocationBuilder assigneeKey(String assigneeKey) {
            this.assigneeKey = assigneeKey;
            return this;
        }

        public AllocationBuilder assigneeType(AssigneeType assigneeType) {
            this.assigneeType = assigneeType;
            return this;
        }

        public AllocationBuilder description(String description) {
            this.description = description;
            return this;
        }

        @Discouraged(reason = "Do not use this for user-plans, only for team-plans", possibleAlternative = "secondsPerDay & includeNonWorkingDays")
        public AllocationBuilder commitment(double commitment) {
            this.commitment = commitment;
            return this;
        }

        @Discouraged(reason = "Do not use this for user-plans, only for team-plans", possibleAlternative = "secondsPerDay & includeNonWorkingDays")
        public AllocationBuilder commitment(Double commitment) {
            this.commitment = commitment;
            return this;
        }

        public AllocationBuilder secondsPerDay(Long secondsPerDay) {
            this.secondsPerDay = secondsPerDay;
            return this;
        }

        /**
         * The Boolean is unboxed into a primitive field, so passing null throws
         * NullPointerException.
         */
        public AllocationBuilder includeNonWorkingDays(Boolean includeNonWorkingDays) {
            this.includeNonWorkingDays = includeNonWorkingDays;
            return this;
        }

        public AllocationBuilder createdBy(String createdBy) {
            this.createdBy = createdBy;
            return this;
        }

        public AllocationBuilder createdAt(DateTime createdAt) {
            this.createdAt = createdAt;
            return this;
        }

        public AllocationBuilder updatedBy(String updatedBy) {
            this.updatedBy = updatedBy;
            return this;
        }

        public AllocationBuilder updatedAt(DateTime updatedAt) {
            this.updatedAt = updatedAt;
            return this;
        }

        public AllocationBuilder startDate(LocalDate startDate) {
            this.startDate = startDate;
            return this;
        }

        public AllocationBuilder startTimePerDay(LocalTime startTimePerDay) {
            this.startTimePerDay = startTimePerDay;
            return this;
        }

        public AllocationBuilder endDate(LocalDate endDate) {
            this.endDate = endDate;
            return this;
        }

        public AllocationBuilder recurrenceEndDate(LocalDate recurrenceEndDate) {
            this.recurrenceEndDate = recurrenceEndDate;
            return this;
        }

        public AllocationBuilder rule(RecurrenceRule rule) {
            this.rule = rule;
            return this;
        }

        public AllocationBuilder reflected(boolean reflected) {
            this.reflected = reflected;
            return this;
        }

        public AllocationBuilder recurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public AllocationBuilder planApproval(PlanApproval planApproval) {
            this.planApproval = planApproval;
            return this;
        }

        /**
         * Copies every field from an existing allocation; null leaves the builder unchanged.
         * Values come through getters, so a null scope type becomes TEAM and a null commitment
         * becomes 0.0.
         */
        public AllocationBuilder allocation(Allocation allocation) {
            if (allocation == null) {
                return this;
            }
            this.id = allocation.getId();
            this.parent = allocation.getParent();
            this.planItemId = allocation.getPlanItemId();
            this.planItemType = allocation.getPlanItemType();
            this.scopeId = allocation.getScopeId();
            this.scopeType = allocation.getScopeType();
            this.assigneeKey = allocation.getAssigneeKey();
            this.assigneeType = allocation.getAssigneeType();
            this.description = allocation.getDescription();
            this.commitment = allocation.getCommitment();
            this.secondsPerDay = allocation.getSecondsPerDay();
            this.includeNonWorkingDays = allocation.isIncludeNonWorkingDays();
            this.createdBy = allocation.getCreatedBy();
            this.createdAt = allocation.getCreatedAt();
            this.updatedBy = allocation.getUpdatedBy();
            this.updatedAt = allocation.getUpdatedAt();
            this.startDate = allocation.getStartDate();
            this.startTimePerDay = allocation.getStartTimePerDay();
            this.endDate = allocation.getEndDate();
            this.recurrenceEndDate = allocation.getRecurrenceEndDate();
            this.rule = allocation.getRule();
            this.recurring = allocation.isRecurring();
            this.reflected = allocation.isReflected();
            this.planApproval = allocation.getPlanApproval();
            return this;
        }

        /**
         * Builds new instance of {@link Allocation} and ensures the given allocation is valid.
         *
         * @return new {@link Allocation} or null if there's any validation error.
         */
        public Allocation build() {
            return isValid() ? new Allocation(this) : null;
        }

        /**
         * Builds new instance of {@link Allocation} without checking if it is valid or not. Use with caution!
         *
         * @return new {@link Allocation}
         */
        public Allocation buildWithNoValidation() {
            return new Allocation(this);
        }

        /**
         * Checks whether all mandatory fields for this object are correctly set, including that the start date
         * is before the end date.
         *
         * @return ErrorCollection collection of errors within the object
         */
        @SuppressWarnings("unchecked")
        public ErrorCollection validate(@Nullable I18nResources i18nResources) {
            // Collects every failing check rather than stopping at the first: team assignees need
            // a non-null, non-negative commitment, all others go through validateSecondsPerDay,
            // and then the plan item type, scope type, assignee and dates are checked.
            ErrorCollection errors = new SimpleErrorCollection();

            if (AssigneeType.TEAM.equals(assigneeType)) {
                errors.addErrorCollection(checkNotNull(commitment, "commitment",
                        getText("tempo-planning-api.commitment.not.found", i18nResources)));
                errors.addErrorCollection(validateCommitment(i18nResources));
            } else {
                errors.addErrorCollection(validateSecondsPerDay(i18nResources));
            }

            errors.addErrorCollection(checkNotNull(planItemType, "planItem",
                    getText("tempo-planning-api.plan.allocation.error.plan.item.type", i18nResources)));
            errors.addErrorCollection(checkNotNull(scopeType, "scope",
                    getText("tempo-planning-api.plan.allocation.error.scope.type", i18nResources)));
            errors.addErrorCollection(checkNotNull(assigneeType, "assignee",
                    getText("tempo-planning-api.plan.allocation.error.assignee.type", i18nResources)));
            errors.addErrorCollection(checkStringNotBlank(assigneeKey, "assignee",
                    getText("tempo-planning-api.plan.allocation.error.assignee.key", i18nResources)));
            errors.addErrorCollection(checkDates(startDate, endDate, i18nResources));

            // The reason is added unconditionally, whether or not any check failed.
            errors.addReason(ErrorCollection.Reason.VALIDATION_FAILED);

            return errors;
        }

        /**
         * A missing or negative secondsPerDay is reported only when the commitment is also
         * invalid. Example: secondsPerDay null with commitment null passes, because
         * checkNotNegative accepts null; secondsPerDay null with commitment -0.1 returns the
         * secondsPerDay error, not the commitment one.
         */
        private ErrorCollection validateSecondsPerDay(@Nullable I18nResources i18nResources) {
            ErrorCollection secondsPerDayErrors = checkLongIsSet(secondsPerDay, "secondsPerDay",
                    getText("tempo-planning-api.seconds.per.day.not.found", i18nResources));
            if (secondsPerDayErrors.hasAnyErrors()) {
                ErrorCollection commitmentErrors = validateCommitment(i18nResources);
                if (commitmentErrors.hasAnyErrors()) {
                    return secondsPerDayErrors;
                }
            }
            return new SimpleErrorCollection();
        }

        private ErrorCollection validateCommitment(@Nullable I18nResources i18nResources) {
            return checkNotNegative(commitment, "commitment",
                    getText("tempo-planning-api.commitment.negative", i18nResources));
        }

        /**
         * Check if all fields for this object are correctly set.
         *
         * @return {@code true} if all mandatory fields are valid, {@code false} if any field is missing or invalid.
         */
        public boolean isValid() {
            // Passes no i18n resources, so messages stay as raw keys; only whether any error
            // exists matters here.
            return !validate(null).hasAnyErrors();
        }

        private ErrorCollection checkNotNull(Object o, String field, String errorKey) {
            ErrorCollection ec = new SimpleErrorCollection();
            if (o == null) {
                ec.addError(field, errorKey);
            }
            return ec;
        }

        private ErrorCollection checkNotNegative(Double number, String field, String errorKey) {
            ErrorCollection ec = new SimpleErrorCollection();
            // Null counts as not negative, so this check alone never requires a value.
            if (number != null && number < 0) {
                ec.addError(field, errorKey);
            }
            return ec;
        }

        private ErrorCollection checkLongIsSet(Long number, String field, String errorKey) {
            ErrorCollection ec = new SimpleErrorCollection();
            // Null or negative counts as unset; zero is accepted.
            if (number == null || number < 0) {
                ec.addError(field, errorKey);
            }
            return ec;
        }

        private ErrorCollection checkStringNotBlank(String string, String field, String errorKey) {
            ErrorCollection ec = new SimpleErrorCollection();
            // Whitespace-only strings count as blank, as well as null and empty ones.
            if (StringUtils.isBlank(string)) {
                ec.addError(field, errorKey);
            }
            return ec;
        }

        @SuppressWarnings("unchecked")
        private ErrorCollection checkDates(LocalDate startDate, LocalDate endDate, I18nResources i18nResources) {
            ErrorCollection errorCollection = new SimpleErrorCollection();

            if (startDate == null) {
                errorCollection.addError("startDate", getText("tempo-planning-api.null.start.date", i18nResources));
            }
            if (endDate == null) {
                errorCollection.addError("endDate", getText("tempo-planning-api.null.end.date", i18nResources));
            }

            if (errorCollection.hasAnyErrors()) {
                return errorCollection;
            }

            if (DateUtils.getSafeStartDate(null).isAfter(startDate)) {
                errorCollection.addError("startDate", getText("tempo-planning-api.illegal.start", i18nResources));
            }
            if (DateUtils.getSafeEndDate(null).isBefore(endDate)) {
                errorCollection.addError("endDate", getText("tempo-planning-api.illegal.end", i18nResources));
            }

            // check whether appropriate duration truly exists
            if (startDate != null && endDate != null) {
                try {
                    DateUtils.getDuration(startDate.toDate(), endDate.toDate());
                } catch (IllegalArgumentException e) {
                    errorCollection.addError("dates",
                            getText("tempo-planning-api.start.must.be.before.end", i18nResources));
                }
            }

            return errorCollection;
        }

        /**
         * Without resources the key itself becomes the message, as isValid relies on.
         */
        private String getText(String i18nString, I18nResources i18nResources) {
            return i18nResources != null
                    ? i18nResources.getText(i18nString)
                    : i18nString;
        }
    }


    // Only the id is printed, so unsaved allocations all show id=0.
    @Override
    public String toString() {
        return "Allocation{" +
                "id=" + id +
                '}';
    }
}
