// Replacement for the core add-on's WorkAttributeService: look-up of the work attributes.
package com.pridedor.core.workattribute.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.pridedor.core.workattribute.internal.WorkAttributeValueManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WorkAttributeService
{
    private final WorkAttributeValueManager manager;

    public WorkAttributeService(WorkAttributeValueManager manager)
    {
        this.manager = manager;
    }

    public ServiceOutcome<Collection<WorkAttribute>> getWorkAttributesByType(WorkAttributeType.Type type)
    {
        List<WorkAttribute> found = new ArrayList<>();
        for (WorkAttribute attribute : manager.getWorkAttributes())
        {
            if (attribute.getType() == type)
            {
                found.add(attribute);
            }
        }
        return ServiceOutcomeImpl.<Collection<WorkAttribute>>ok(found);
    }
}
