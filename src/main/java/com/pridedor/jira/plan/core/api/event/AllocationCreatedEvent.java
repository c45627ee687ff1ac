/*
 * Passes its Allocation to AllocationEvent; only its type distinguishes it from the sibling
 * events.
 */
package com.pridedor.jira.plan.core.api.event;

import com.pridedor.jira.plan.core.api.Allocation;

public class AllocationCreatedEvent extends AllocationEvent
{
    public AllocationCreatedEvent(Allocation allocation)
    {
        super(allocation);
    }
}
