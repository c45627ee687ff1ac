package com.pridedor.jira.plan.core.mappers;

import com.pridedor.core.userschedule.api.DaySchedule;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.rest.api.AllocationBean;
import com.pridedor.jira.plan.core.rest.api.PlanBean;

import java.util.Collection;
import java.util.List;

/**
 * Maps between stored allocations and their REST beans, and turns a plan request into an
 * allocation builder.
 */
public interface AllocationMapper {

    /**
     * Converts a collection of Allocation objects to a collection of AllocationBean object. Since it converts to
     * {@link List}, duplicates are not removed.
     *
     * @param allocation allocations to convert
     * @return collection of converted AllocationBeans.
     */
    public List<AllocationBean> toAllocationBeans(Collection<Allocation> allocation);

    /**
     * Converts a PlanBean object to a Allocation.AllocationBuilder object.
     *
     * @param plan         the plan to convert
     * @param userSchedule the user's schedule used to spread planned seconds over the days
     * @return a new Allocation.AllocationBuilder object
     */
    public Allocation.AllocationBuilder toAllocationBuilder(PlanBean plan, List<DaySchedule> userSchedule);

}
