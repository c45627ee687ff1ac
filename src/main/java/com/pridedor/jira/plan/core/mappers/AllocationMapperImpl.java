/*
 * Turns stored allocations into REST beans through the injected bean factory, and builds an
 * allocation from a plan bean. When the plan has planned seconds but no seconds per day, the
 * builder also gets the planned total split evenly over the days counted from the given user
 * schedule.
 */
package com.pridedor.jira.plan.core.mappers;

import com.google.common.collect.Lists;
import com.pridedor.core.userschedule.api.DaySchedule;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.BeanFactory;
import com.pridedor.jira.plan.core.approvals.PlanApprovalMapper;
import com.pridedor.jira.plan.core.rest.api.AllocationBean;
import com.pridedor.jira.plan.core.rest.api.PlanBean;

import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AllocationMapperImpl implements AllocationMapper {

    private BeanFactory beanFactory;
    private PlanApprovalMapper planApprovalMapper;

    @Autowired
    public AllocationMapperImpl(BeanFactory beanFactory, PlanApprovalMapper planApprovalMapper) {
        this.beanFactory = beanFactory;
        this.planApprovalMapper = planApprovalMapper;
    }

    @Override
    public List<AllocationBean> toAllocationBeans(Collection<Allocation> allocation) {
        // Result keeps the collection's iteration order; empty input gives an empty list.
        List<AllocationBean> beans = Lists.newArrayList();
        for (Allocation al : allocation) {
            beans.add(beanFactory.createAllocationBean(al));
        }
        return beans;
    }
    @Override
    public Allocation.AllocationBuilder toAllocationBuilder(PlanBean plan, List<DaySchedule> userSchedule) {
        Allocation.AllocationBuilder builder = new Allocation.AllocationBuilder(plan, planApprovalMapper);

        // An explicit seconds-per-day value is left as the plan gives it.
        if (plan.getSecondsPerDay() == null && plan.getPlannedSeconds() > 0) {
            int numberOfWorkingDays = 0;

            // A one-day plan counts as one day without consulting the schedule.
            if (plan.getStart().equals(plan.getEnd())) {
                // same start and end date
                numberOfWorkingDays = 1;
            } else {
                // Here every schedule entry counts, so an empty schedule gives zero.
                if (plan.isIncludeNonWorkingDays()) {
                    // count all days when non working days are included
                    numberOfWorkingDays = userSchedule.size();
                } else {
                    // count only working days
                    for (DaySchedule daySchedule : userSchedule) {
                        // Only days with required seconds count, so a range covering only
                        // non-working days leaves the count at zero and no seconds per day are derived.
                        if (daySchedule.getRequiredSeconds() > 0) {
                            numberOfWorkingDays++;
                        }
                    }
                }
            }
            // Guards against division by zero.
            if (numberOfWorkingDays > 0) {
                // Integer division drops the remainder, e.g. 10000 seconds over 3 days gives 3333
                // per day.
                builder.secondsPerDay(plan.getPlannedSeconds() / numberOfWorkingDays);
            }
        }
        return builder;
    }
}
