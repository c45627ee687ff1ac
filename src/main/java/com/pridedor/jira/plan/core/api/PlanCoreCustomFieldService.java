/*
 * Returns the CustomField used for iterations.
 */
package com.pridedor.jira.plan.core.api;

import com.atlassian.jira.issue.fields.CustomField;

public interface PlanCoreCustomFieldService {
    CustomField getIterationCF();
}
