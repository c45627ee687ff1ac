/*
 * Forwards its Allocation to AllocationEvent without change; listeners tell it apart only by type.
 */
package com.pridedor.jira.plan.core.api.event;

import com.pridedor.jira.plan.core.api.Allocation;

public class AllocationUpdatedEvent extends AllocationEvent
{
    public AllocationUpdatedEvent(Allocation allocation)
    {
        super(allocation);
    }

}
