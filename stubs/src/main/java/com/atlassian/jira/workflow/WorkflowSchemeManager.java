// Stand-in for Jira's WorkflowSchemeManager: the workflow scheme of a project (one default scheme).
package com.atlassian.jira.workflow;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

public interface WorkflowSchemeManager
{
    GenericValue getWorkflowScheme(GenericValue project) throws GenericEntityException;
}
