/*
 * Converts plan day schedules into REST beans, one bean per schedule, each carrying its plan logs
 * as beans. The log conversion is handed to a PlanLogMapper built from this mapper's own helpers.
 * The withPlanItemInfo flag is passed through unchanged to that conversion. The single-schedule
 * entry point always asks for plan item info.
 */
package com.pridedor.jira.plan.core.rest.mapper;

import com.pridedor.jira.plan.core.api.BeanFactory;
import com.pridedor.jira.plan.core.api.PlanDaySchedule;
import com.pridedor.jira.plan.core.rest.api.PlanDayScheduleBean;
import com.pridedor.jira.plan.core.rest.api.PlanLogBean;
import com.pridedor.jira.plan.core.util.ScheduleHelper;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PlanDayScheduleMapper {
    private final ScheduleHelper scheduleHelper;
    private final PlanApprovalMapper planApprovalMapper;
    private final BeanFactory beanFactory;

    @Autowired
    public PlanDayScheduleMapper(ScheduleHelper scheduleHelper,
                                 PlanApprovalMapper planApprovalMapper, BeanFactory beanFactory) {
        this.scheduleHelper = scheduleHelper;
        this.planApprovalMapper = planApprovalMapper;
        this.beanFactory = beanFactory;
    }

    public List<PlanDayScheduleBean> toBeans(List<PlanDaySchedule> planDaySchedules,
                                             boolean withPlanItemInfo) {
        return planDaySchedules.stream()
            .map(p -> toBean(p, withPlanItemInfo))
            .collect(Collectors.toList());
    }

    /**
     * Equivalent to toBean with withPlanItemInfo set to true, so a single schedule always includes
     * plan item info.
     */
    public PlanDayScheduleBean toBean(PlanDaySchedule planDaySchedule) {
        return toBean(planDaySchedule, true);
    }

    private PlanDayScheduleBean toBean(PlanDaySchedule planDaySchedule,
                                       boolean withPlanItemInfo) {
        // A fresh PlanLogMapper is built for every schedule, so nothing held by one conversion
        // carries over to the next.
        PlanLogMapper planLogMapper = newPlanLogMapper();
        List<PlanLogBean> planLogBeans = planLogMapper.planLogsToBeans(
            planDaySchedule.getPlanLogs(), withPlanItemInfo);
        return new PlanDayScheduleBean(planDaySchedule, planLogBeans);
    }

    private PlanLogMapper newPlanLogMapper() {
        return new PlanLogMapper(scheduleHelper, planApprovalMapper, beanFactory);
    }
}
