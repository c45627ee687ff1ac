/*
 * Turns plan logs, either given directly or taken from allocations, into REST plan log beans,
 * attaching a plan item bean and a plan approval bean to each. An instance holds three maps that
 * live as long as it does: plan item beans keyed by item id and type, approval beans keyed by
 * allocation id, and a core request cache handed to the bean factory, so repeated items and
 * allocations are built once. For a batch of allocations, user schedules for every assignee are
 * loaded in one call over the combined date span before any plan logs are computed.
 */
package com.pridedor.jira.plan.core.rest.mapper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.core.userschedule.api.DaySchedule;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.BeanFactory;
import com.pridedor.jira.plan.core.api.PlanItemType;
import com.pridedor.jira.plan.core.api.PlanLog;
import com.pridedor.jira.plan.core.cache.PlanCoreRequestCache;
import com.pridedor.jira.plan.core.rest.api.PlanApprovalBean;
import com.pridedor.jira.plan.core.rest.api.PlanItemBean;
import com.pridedor.jira.plan.core.rest.api.PlanLogBean;
import com.pridedor.jira.plan.core.util.ScheduleHelper;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

class PlanLogMapper {

    private final ScheduleHelper scheduleHelper;
    private final PlanApprovalMapper planApprovalMapper;
    private final BeanFactory beanFactory;

    /**
     * Entries are added on first sight of each item and never removed, so an item bean built once
     * is reused for later logs, even by calls that pass shouldIncludePlanItemInfo as false.
     */
    private Map<PlanItemIdentifier, PlanItemBean> planItemBeansRequestCache = Maps.newHashMap();
    /**
     * Keyed by allocation id, so all logs of one allocation share the approval bean built from the
     * first of them.
     */
    private Map<Integer, PlanApprovalBean> planApprovalBeansRequestCache = Maps.newHashMap();
    /**
     * The same instance is passed to every createPlanItemBean call made by this mapper.
     */
    private PlanCoreRequestCache planCoreRequestCache = new PlanCoreRequestCache();

    PlanLogMapper(ScheduleHelper scheduleHelper, PlanApprovalMapper planApprovalMapper, BeanFactory beanFactory) {
        this.scheduleHelper = scheduleHelper;
        this.planApprovalMapper = planApprovalMapper;
        this.beanFactory = beanFactory;
    }

    List<PlanLogBean> toPlanLogBeans(Allocation allocation) {
        // Lets the allocation derive its plan logs through the schedule helper; the batch overload
        // below instead supplies prefetched schedules.
        return planLogsToBeans(allocation.getPlanLogs(scheduleHelper));
    }

    List<PlanLogBean> toPlanLogBeans(Collection<Allocation> allocations) {
        // Read once and passed to every allocation rather than fetched per allocation.
        long defaultWorkingSecondsPerDay = scheduleHelper.getDefaultWorkingSecondsPerDay();
        Map<String,List<DaySchedule>> userSchedules = getUserScheduleMap(allocations);

        List<PlanLogBean> planLogBeans = Lists.newArrayList();

        allocations.forEach(allocation ->  {
            // An assignee key missing from the schedule map yields null here, which is passed on
            // as is.
            planLogBeans.addAll(planLogsToBeans(allocation.getPlanLogs(userSchedules.get(allocation.getAssigneeKey()), defaultWorkingSecondsPerDay)));
        });

        return planLogBeans;
    }

    List<PlanLogBean> planLogsToBeans(Collection<PlanLog> planLogs) {
        // Defaults to building plan item beans for logs whose item is not yet cached.
        return planLogsToBeans(planLogs, true);
    }

    List<PlanLogBean> planLogsToBeans(Collection<PlanLog> planLogs, boolean shouldIncludePlanItemInfo) {
        return planLogs.stream().map(planLog -> toBean(planLog, shouldIncludePlanItemInfo)).collect(Collectors.toList());
    }

    private PlanLogBean toBean(PlanLog planLog, boolean shouldIncludePlanItemInfo) {
        PlanItemIdentifier identifier = new PlanItemIdentifier(planLog.getPlanItemId(), planLog.getPlanItemType());
        PlanItemBean planItemBean = planItemBeansRequestCache.get(identifier);

        // When the flag is false and the item was never cached, the bean is built with a null plan
        // item.
        if (planItemBean == null && shouldIncludePlanItemInfo) {
            planItemBean = beanFactory.createPlanItemBean(planLog.getPlanItemId(), planLog.getPlanItemType(), planCoreRequestCache);
            planItemBeansRequestCache.put(identifier, planItemBean);
        }

        PlanApprovalBean planApprovalBean = planApprovalBeansRequestCache.get(planLog.getAllocationId());
        if (planApprovalBean == null) {
            // The approval comes from this log; later logs of the same allocation reuse it without
            // reading their own.
            planApprovalBean = planApprovalMapper.toBean(planLog.getPlanApproval());
            planApprovalBeansRequestCache.put(planLog.getAllocationId(), planApprovalBean);
        }

        return new PlanLogBean(planLog, planItemBean, planApprovalBean);
    }

    private Map<String,List<DaySchedule>> getUserScheduleMap(Collection<Allocation> allocations) {
        // Start begins at a far-future date and end at a far-past date so the loop narrows them to
        // the earliest start and latest end; with no allocations they stay as they are and the
        // assignee set is empty.
        LocalDate start = new LocalDate("9999-12-31");
        LocalDate end = new LocalDate("1753-01-01");

        Set<String> assigneeKeys = Sets.newHashSet();

        for(Allocation allocation : allocations) {
            assigneeKeys.add(allocation.getAssigneeKey());
            // Allocations spanning day 3 to day 8 and day 1 to day 5 leave start at day 1 and end
            // at day 8.
            start = allocation.getStartDate().isBefore(start) ? allocation.getStartDate() : start;
            end = allocation.getEndDate().isAfter(end) ? allocation.getEndDate() : end;
        }

        // The latest end date is used as the exclusive end of the range.
        return scheduleHelper.getUserScheduleMap(assigneeKeys, LocalDateRange.withEndExclusive(start, end));
    }

    /**
     * Key for the item cache; equals and hashCode both use id and type, so two logs with the same
     * id and type hit one entry while the same id under another type does not.
     */
    class PlanItemIdentifier {
        private long id;
        private PlanItemType type;

        PlanItemIdentifier(long planItemId, PlanItemType type) {
            this.id = planItemId;
            this.type = type;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof PlanItemIdentifier)) {
                return false;
            }

            if (this == o) {
                return true;
            }

            PlanItemIdentifier that = (PlanItemIdentifier)o;
            return new EqualsBuilder()
                    .append(this.id, that.id)
                    .append(this.type, that.type)
                    .isEquals();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37)
                    .append(this.id)
                    .append(this.type)
                    .toHashCode();
        }
    }
}
