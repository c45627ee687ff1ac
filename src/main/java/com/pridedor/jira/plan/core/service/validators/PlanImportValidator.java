/*
 * Declares validation of plan import settings, a date pattern and a pair of separator characters,
 * each returning a Jira ErrorCollection. The constants are the error-context keys and i18n message
 * keys that implementations attach.
 */
package com.pridedor.jira.plan.core.service.validators;

import com.atlassian.jira.util.ErrorCollection;

public interface PlanImportValidator {
    String PLANNER_DATE_FORMAT_ERROR_CONTEXT = "dateFormat";
    String PLANNER_SEPARATOR_ERROR_CONTEXT = "separator";

    String DATE_FORMAT_REQUIRED = "tempo-planning-api.validation.date.field.required";
    String INVALID_DATE_FORMAT = "tempo-planning-api.validation.invalid.date.format";
    String SEPARATOR_ARE_SAME = "tempo-planning-api.validation.seperators.are.same";

    ErrorCollection validateDateFormat(String dateFormat);

    ErrorCollection validateSeparator(char separator, char otherSeparator);
}
