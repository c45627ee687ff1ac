package com.pridedor.jira.plan.core.rest.mapper;

import com.google.common.collect.Lists;
import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.core.userschedule.api.DaySchedule;
import com.pridedor.core.validation.FieldValidationResult;
import com.pridedor.core.validation.FieldsValidationException;
import com.pridedor.core.view.api.DateUtils;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.Allocation.AllocationBuilder;
import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.api.BeanFactory;
import com.pridedor.jira.plan.core.api.RecurrenceRule;
import com.pridedor.jira.plan.core.api.ScopeType;
import com.pridedor.jira.plan.core.cache.PlanCoreRequestCache;
import com.pridedor.jira.plan.core.rest.api.AllocationBean;
import com.pridedor.jira.plan.core.rest.api.PlanBean;
import com.pridedor.jira.plan.core.util.ScheduleHelper;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.service.ServiceException;
import com.pridedor.platform.api.user.UserRepository;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Converts between allocations and REST beans, validating raw date and time strings before any
 * parsing happens.
 */
@Component
public class AllocationMapperImpl implements AllocationMapper {
    private final UserRepository userRepository;
    private final PlanApprovalMapper planApprovalMapper;
    private final ScheduleHelper scheduleHelper;
    private final BeanFactory beanFactory;
    private final I18nResources i18nResources;

    @Autowired
    AllocationMapperImpl(
            final UserRepository userRepository,
            final PlanApprovalMapper planApprovalMapper,
            final ScheduleHelper scheduleHelper,
            final BeanFactory beanFactory,
            final I18nResources i18nResources) {
        this.userRepository = userRepository;
        this.planApprovalMapper = planApprovalMapper;
        this.scheduleHelper = scheduleHelper;
        this.beanFactory = beanFactory;
        this.i18nResources = i18nResources;
    }

    /**
     * Creates a bean from allocation with no child bean for sub-allocations.
     *
     * @param allocation The allocation that will be converted to a bean.
     * @return An {@link AllocationBean} instance created from allocation.
     */
    @Override
    public AllocationBean toAllocationBean(Allocation allocation) {
        return beanFactory.createAllocationBean(allocation, Lists.newArrayList());
    }

    /**
     * Creates an {@link AllocationBean} instance with specified children.
     *
     * @param allocation the parent allocation.
     * @param children   a {@link List} of children allocations.
     * @return the allocation bean representation of the Allocation
     */
    @Override
    public AllocationBean toAllocationBeanWithChildren(Allocation allocation, List<Allocation> children) {
        return beanFactory.createAllocationBean(allocation, children);
    }

    /**
     * Converts allocations into corresponding beans.
     *
     * @param allocations The list of allocations to be transformed.
     * @return A list of allocation beans representing the alloction list.
     */
    @Override
    public List<AllocationBean> toAllocationBeans(Collection<Allocation> allocations) {
        // One cache is shared by every bean built in this call, so lookups repeated across
        // allocations are reused within a single request.
        PlanCoreRequestCache cache = new PlanCoreRequestCache();
        return allocations
                .stream().map(a -> beanFactory.createAllocationBean(a, Lists.newArrayList(), cache))
                .collect(Collectors.toList());
    }

    /**
     * Creates an {@link Allocation} instance from the specified <code>allocationBean</code>.
     *
     * @param allocationBean the bean representation.
     * @return the {@link Allocation} instance with corresponding fields of <code>allocationBean</code>.
     */
    @Override
    public Allocation toAllocation(AllocationBean allocationBean) {
        return toAllocation(allocationBean, allocationBean.getId());
    }

    /**
     * Creates an {@link Allocation} instance from the specified <code>allocationBean</code> with a new id.
     *
     * @param allocationBean the bean representation.
     * @param allocationId   the new allocation id.
     * @return the {@link Allocation} instance with corresponding fields of <code>allocationBean</code>.
     */
    @Override
    public Allocation toAllocation(AllocationBean allocationBean, int allocationId) {
        // Format checks run first so unparsable strings surface as field errors rather than parse
        // failures inside the builder.
        throwIfInputIsInvalid(allocationBean);
        AllocationBuilder builder = new Allocation.AllocationBuilder(allocationBean, userRepository, planApprovalMapper);
        builder.id(allocationId);
        // Builder validation runs after the id is set, so the id is part of what gets checked.
        ServiceException.check(builder.validate(i18nResources));
        return builder.build();
    }

    /**
     * Creates an {@link Allocation} POJO from the specified <code>allocationBean</code>.
     *
     * @param planBean representing to an instance of {@link Allocation}
     * @return An Allocation POJO created from Allocation bean.
     */
    @Override
    public Allocation toAllocation(PlanBean planBean) {
        // Start, end, startTime, day and assigneeKey are all checked before the date fields are
        // parsed in getAllocationBuilder.
        throwIfInputIsInvalid(planBean);
        AllocationBuilder builder = getAllocationBuilder(planBean);
        ServiceException.check(builder.validate(i18nResources));
        return builder.build();
    }

    private AllocationBuilder getAllocationBuilder(PlanBean planBean) {
        LocalDate startDate = new LocalDate(planBean.getStart());
        // The end date is stored exclusive, one day after the inclusive end in the bean; for
        // example start 2020-03-02 and end 2020-03-06 give an end of 2020-03-07. Recurrence end
        // uses the same exclusive date.
        LocalDate endDate = new LocalDate(planBean.getEnd()).plusDays(1);
        AllocationBuilder builder = new AllocationBuilder()
                .id(planBean.getAllocationId())
                .planItemId(planBean.getPlanItemId())
                .planItemType(planBean.getPlanItemType())
                .scopeId(planBean.getPlanItemId())
                .scopeType(ScopeType.NONE)
                .assigneeKey(planBean.getAssigneeKey())
                .assigneeType(AssigneeType.USER)
                .description(planBean.getDescription())
                .secondsPerDay(getSecondsPerDay(planBean, startDate, endDate))
                .includeNonWorkingDays(planBean.isIncludeNonWorkingDays())
                .startDate(startDate)
                .endDate(endDate)
                .rule(RecurrenceRule.NEVER)
                .recurrenceEndDate(endDate);
        // A start time is optional and is set only when the bean has one.
        if (planBean.getStartTime() != null) {
            builder.startTimePerDay(new LocalTime(planBean.getStartTime()));
        }
        // The approval is mapped with the bean's allocation id, not a newly assigned one.
        if (planBean.getPlanApproval() != null) {
            builder.planApproval(planApprovalMapper.fromBean(planBean.getPlanApproval(), planBean.getAllocationId()));
        }
        return builder;
    }

    /**
     * When no per-day value is given but a total is, the total is spread evenly by integer
     * division over the working days, e.g. 100000 seconds over 3 days gives 33333 and drops the
     * remainder. Otherwise secondsPerDay is returned as given, or zero when it is absent.
     */
    private long getSecondsPerDay(PlanBean planBean, LocalDate startDate, LocalDate endDate) {
        if (planBean.getSecondsPerDay() == null && planBean.getPlannedSeconds() > 0) {
            LocalDateRange dateRange = LocalDateRange.withEndExclusive(startDate, endDate);
            return planBean.getPlannedSeconds() / getNumberOfWorkingDays(planBean, dateRange);
        } else {
            return planBean.getSecondsPerDay() == null ? 0L : planBean.getSecondsPerDay();
        }
    }

    private int getNumberOfWorkingDays(PlanBean planBean, LocalDateRange dateRange) {
        // A single-day plan always counts as one day without loading the user schedule.
        if (planBean.getStart().equals(planBean.getEnd())) {
            return 1;
        }
        List<DaySchedule> userSchedule = scheduleHelper.getUserSchedule(planBean.getAssigneeKey(), dateRange);
        // With non-working days included, every scheduled day counts, regardless of its required
        // seconds.
        if (planBean.isIncludeNonWorkingDays()) {
            return userSchedule.size();
        } else {
            return workingDaysInSchedule(userSchedule);
        }
    }

    // if there is no working days counted we return size of date range
    private static int workingDaysInSchedule(List<DaySchedule> userSchedule) {
        // Falling back to the full schedule size keeps the divisor above zero when every day is
        // non-working; it is zero only if the schedule itself is empty.
        int numberOfWorkingDays = 0;
        for (DaySchedule daySchedule : userSchedule) {
            if (daySchedule.getRequiredSeconds() > 0) {
                numberOfWorkingDays++;
            }
        }
        return numberOfWorkingDays > 0 ? numberOfWorkingDays : userSchedule.size();
    }

    private static void throwIfInputIsInvalid(AllocationBean bean) {
        if (bean == null) throw new IllegalArgumentException("Allocation input cannot be null.");

        Collection<FieldValidationResult> validationResults = getFieldValidationResults(bean.getStart(), bean.getStartTime(), bean.getEnd());
        if (!validationResults.isEmpty()) {
            throw new FieldsValidationException(validationResults);
        }
    }

    private static void throwIfInputIsInvalid(PlanBean bean) {
        if (bean == null) throw new IllegalArgumentException("Plan input cannot be null.");

        Collection<FieldValidationResult> validationResults = getFieldValidationResults(bean.getStart(), bean.getStartTime(), bean.getEnd());
        // Day is optional; it is checked only when non-blank.
        if (StringUtils.isNotBlank(bean.getDay()) && !DateUtils.isParsableANSIString(bean.getDay())) {
            validationResults.add(FieldValidationResult.createFailure("day", "tempo-planning-api.validation.invalid.ansi.date.format"));
        }
        if (StringUtils.isBlank(bean.getAssigneeKey())) {
            validationResults.add(FieldValidationResult.createFailure("assigneeKey", "tempo-planning-api.plan.allocation.error.assignee.key"));
        }
        if (!validationResults.isEmpty()) {
            throw new FieldsValidationException(validationResults);
        }
    }

    /**
     * All three fields are checked and every failure is collected, so one response reports each
     * bad field at once.
     */
    private static Collection<FieldValidationResult> getFieldValidationResults(String start, String startTime, String end) {
        Collection<FieldValidationResult> validationResults = Lists.newArrayList();
        if (!DateUtils.isParsableANSIString(start)) {
            validationResults.add(FieldValidationResult.createFailure("start", "tempo-planning-api.validation.invalid.ansi.date.format"));
        }
        if (!DateUtils.isParsableLocalTimeString(startTime)) {
            validationResults.add(FieldValidationResult.createFailure("startTime", "tempo-planning-api.validation.invalid.time.format"));
        }
        if (!DateUtils.isParsableANSIString(end)) {
            validationResults.add(FieldValidationResult.createFailure("end", "tempo-planning-api.validation.invalid.ansi.date.format"));
        }
        return validationResults;
    }
}
