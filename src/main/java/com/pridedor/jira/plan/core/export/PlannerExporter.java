/*
 * Contract for turning a user and report parameters into an export, returned as a ServiceOutcome
 * of a string.
 */
package com.pridedor.jira.plan.core.export;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.platform.api.user.TempoUser;

import java.util.Properties;

public interface PlannerExporter {
    ServiceOutcome<String> export(TempoUser appUser, Properties parameters);
}
