// Replacement for the core add-on's WorkAttributeValueService: look-up of a worklog's work attribute values.
package com.pridedor.core.workattribute.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.core.workattribute.internal.WorkAttributeValueManager;

public class WorkAttributeValueService
{
    private final WorkAttributeValueManager manager;

    public WorkAttributeValueService(WorkAttributeValueManager manager)
    {
        this.manager = manager;
    }

    /** A not-found error when the worklog has no value for the attribute. */
    public ServiceOutcome<WorkAttributeValue> getWorkAttributeValueByWorklogAndWorkAttribute(Long worklogId, int workAttributeId)
    {
        WorkAttributeValue value = manager.getValue(worklogId, workAttributeId);
        if (value == null)
        {
            return ServiceOutcomeImpl.error("Worklog " + worklogId + " has no value for work attribute " + workAttributeId,
                    ErrorCollection.Reason.NOT_FOUND);
        }
        return ServiceOutcomeImpl.ok(value);
    }
}
