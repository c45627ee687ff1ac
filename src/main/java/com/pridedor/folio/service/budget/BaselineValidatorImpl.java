/*
 * Checks that a baseline entry has a name and an approver user key. Both checks always run, so a
 * form missing both gets two errors, each keyed to its field and localized for the user.
 */
package com.pridedor.folio.service.budget;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.BaselineEntry;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class BaselineValidatorImpl implements BaselineValidator {

    @Override
    public ErrorCollection validateBaseline(FolioUser user, BaselineEntry baselineEntry) {
        ErrorCollection errors = new SimpleErrorCollection();

        // isBlank rejects null, empty and whitespace-only names.
        if (StringUtils.isBlank(baselineEntry.name)) {
            errors.addError(BASELINE_NAME_FIELD_CONTEXT_ID, user.getI18n().getText(BASELINE_NAME_REQUIRED), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        // approvedBy is checked for null first, so userKey is never read from a missing approver.
        if (baselineEntry.approvedBy == null || StringUtils.isBlank(baselineEntry.approvedBy.userKey)) {
            errors.addError(BASELINE_APPROVER_FIELD_CONTEXT_ID, user.getI18n().getText(BASELINE_APPROVER_REQUIRED), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        return errors;
    }
}
