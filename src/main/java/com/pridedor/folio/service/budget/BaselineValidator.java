/*
 * Contract for checking a baseline entry before saving, with the message keys and form field
 * context ids its errors use.
 */
package com.pridedor.folio.service.budget;

import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.BaselineEntry;

public interface BaselineValidator {

    String BASELINE_NAME_REQUIRED = "kt.folio.error.name.required";
    /**
     * Each context id is used as the error key, so the message is attached to its form field.
     */
    String BASELINE_NAME_FIELD_CONTEXT_ID = "kt-baseline-name-field-ctx";

    String BASELINE_APPROVER_REQUIRED = "kt.folio.error.approver.required";
    String BASELINE_APPROVER_FIELD_CONTEXT_ID = "kt-baseline-approvedBy-field-ctx";

    ErrorCollection validateBaseline(FolioUser user, BaselineEntry baselineEntry);
}
