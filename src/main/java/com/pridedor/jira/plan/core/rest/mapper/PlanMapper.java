/*
 * Spring component that turns allocations and plan logs into REST plan log beans and turns
 * incoming plan beans into allocations or update parameters. Plan log conversion is handed to a
 * new PlanLogMapper on each call, so its caches are shared only within that one call; allocation
 * building goes to the allocation mapper.
 */
package com.pridedor.jira.plan.core.rest.mapper;

import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.BeanFactory;
import com.pridedor.jira.plan.core.api.PlanLog;
import com.pridedor.jira.plan.core.api.PlanUpdateParams;
import com.pridedor.jira.plan.core.rest.api.PlanBean;
import com.pridedor.jira.plan.core.rest.api.PlanLogBean;
import com.pridedor.jira.plan.core.util.ScheduleHelper;

import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PlanMapper {

    private final AllocationMapper allocationMapper;
    private final ScheduleHelper scheduleHelper;
    private final PlanApprovalMapper planApprovalMapper;
    private final BeanFactory beanFactory;

    @Autowired
    public PlanMapper(AllocationMapper allocationMapper, ScheduleHelper scheduleHelper, PlanApprovalMapper planApprovalMapper, BeanFactory beanFactory) {
        this.allocationMapper = allocationMapper;
        this.scheduleHelper = scheduleHelper;
        this.planApprovalMapper = planApprovalMapper;
        this.beanFactory = beanFactory;
    }

    /**
     * Converts an allocation and its plan logs to a list of plan log beans.
     */
    public List<PlanLogBean> toPlanLogBeans(Allocation allocation) {
        return newPlanLogMapper().toPlanLogBeans(allocation);
    }

    /**
     * Schedules for all assignees are loaded once for the whole collection.
     */
    public List<PlanLogBean> toPlanLogBeans(Collection<Allocation> allocations) {
        return newPlanLogMapper().toPlanLogBeans(allocations);
    }

    public List<PlanLogBean> planLogsToBeans(Collection<PlanLog> planLogs) {
        return newPlanLogMapper().planLogsToBeans(planLogs);
    }

    public Allocation toAllocation(PlanBean bean) {
        return allocationMapper.toAllocation(bean);
    }

    /**
     * The partial flag is copied from the bean; the affected period is set only when the update is
     * partial and a non-blank day is also given.
     */
    public PlanUpdateParams toPlanUpdateParams(PlanBean bean) {
        PlanUpdateParams updateParams = new PlanUpdateParams()
                .withAllocation(allocationMapper.toAllocation(bean))
                .withIsPartialUpdate(bean.isPartialUpdate());

        if (bean.isPartialUpdate() && StringUtils.isNotBlank(bean.getDay())) {
            // The day string goes through Joda's ISO parser, which throws IllegalArgumentException
            // on a malformed value.
            LocalDate date = new LocalDate(bean.getDay());
            // The affected period runs from the given day to the next one: day D gives the pair
            // (D, D+1).
            updateParams.withAffectedPeriodOfOldPlan(Pair.of(date, date.plusDays(1)));
        }

        return updateParams;
    }

    /**
     * A fresh instance per call keeps cached item and approval beans from one call out of the
     * next.
     */
    private PlanLogMapper newPlanLogMapper() {
        return new PlanLogMapper(scheduleHelper, planApprovalMapper, beanFactory);
    }
}
