// Stand-in for Jira's WorkflowSchemeManager implementation: every project has the default scheme.
package com.atlassian.jira.workflow;

import java.util.Collections;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

public class DefaultWorkflowSchemeManager implements WorkflowSchemeManager
{
    @Override
    public GenericValue getWorkflowScheme(GenericValue project) throws GenericEntityException
    {
        if (project == null)
        {
            throw new GenericEntityException("No project");
        }
        return new GenericValue("WorkflowScheme", Collections.singletonMap("name", "default"));
    }
}
