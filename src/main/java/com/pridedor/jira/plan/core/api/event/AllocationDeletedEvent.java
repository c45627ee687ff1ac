/*
 * Hands its Allocation to AllocationEvent unchanged; the class type is the only thing it adds.
 */
package com.pridedor.jira.plan.core.api.event;

import com.pridedor.jira.plan.core.api.Allocation;

public class AllocationDeletedEvent extends AllocationEvent
{

    public AllocationDeletedEvent(Allocation allocation)
    {
        super(allocation);
    }

}
