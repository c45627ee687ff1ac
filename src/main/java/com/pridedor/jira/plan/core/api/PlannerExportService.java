/*
 * Produces an export for a user from an export type, a format and filter properties, returning a
 * string outcome.
 */
package com.pridedor.jira.plan.core.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.platform.api.user.TempoUser;

import java.util.Properties;

public interface PlannerExportService {
    ServiceOutcome<String> exportReport(final TempoUser currentUser, final String exportType, final String exportFormat, Properties filterParams);
}
