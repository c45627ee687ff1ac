/*
 * Serializable view of one assignee's plan schedule. It combines the plan log beans passed in with
 * the per-day schedules, converted to DayScheduleBean, and copies the availability, capacity and
 * planned totals from a PlanDaySchedule.
 */
package com.pridedor.jira.plan.core.rest.api;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.pridedor.core.userschedule.api.DaySchedule;
import com.pridedor.core.userschedule.rest.DayScheduleBean;
import com.pridedor.jira.plan.core.api.PlanDaySchedule;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class PlanDayScheduleBean
{

    @XmlAttribute
    private String assigneeKey;

    @XmlElement
    private Collection<PlanLogBean> planLogs;

    @XmlElement
    private Collection<DayScheduleBean> daySchedules;

    @XmlAttribute
    private BigDecimal totalAvailability;

    @XmlAttribute
    private BigDecimal plannedPercentage;

    @XmlAttribute
    private BigDecimal totalCapacity;

    @XmlAttribute
    private BigDecimal totalPlannedHours;

    @XmlAttribute
    private double totalAvailableSeconds;

    public PlanDayScheduleBean(PlanDaySchedule planDaySchedule, List<PlanLogBean> planLogBeans)
    {
        assigneeKey = planDaySchedule.getAssigneeKey();
        // The caller's list is stored as-is, not copied.
        planLogs = planLogBeans;
        // Collections2.transform returns a lazy view, so each iteration builds fresh
        // DayScheduleBean objects from the underlying day schedules, and later changes to that
        // collection show through.
        daySchedules = Collections2.transform(planDaySchedule.getDaySchedules(), DAYSCHEDULE_TO_BEAN);
        totalAvailability = planDaySchedule.getAvailability();
        plannedPercentage = planDaySchedule.getPlannedPercent();
        totalCapacity = planDaySchedule.getTotalCapacity();
        totalPlannedHours = planDaySchedule.getTotalPlannedHours();
        totalAvailableSeconds = planDaySchedule.getAvailableSeconds();
    }

    /**
     * An instance field, initialized before the constructor body runs, so the constructor can use
     * it even though it is declared below.
     */
    private Function<DaySchedule, DayScheduleBean> DAYSCHEDULE_TO_BEAN =
            new Function<DaySchedule, DayScheduleBean>()
            {


                @Override
                public DayScheduleBean apply(DaySchedule input)
                {
                    return new DayScheduleBean(input);
                }
            };

}
