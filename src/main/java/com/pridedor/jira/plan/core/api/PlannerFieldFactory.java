/*
 * Maps a planner column name to its import field type.
 */
package com.pridedor.jira.plan.core.api;

import com.pridedor.folio.service.importexport.fields.ImportFieldType;

public interface PlannerFieldFactory {
    ImportFieldType getFieldType(String plannerColumn);
}
