/*
 * Implements the import checks by filling a fresh SimpleErrorCollection on each call, so an empty
 * collection means the input passed. Messages are looked up through the injected I18nResources,
 * which must be wired before either method runs.
 */
package com.pridedor.jira.plan.core.service.validators;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.platform.api.i18n.I18nResources;

import org.apache.commons.lang.StringUtils;
import org.joda.time.format.DateTimeFormat;
import org.springframework.beans.factory.annotation.Autowired;

public class PlanImportValidatorImpl implements PlanImportValidator {
    @Autowired
    private I18nResources i18nResources;

    @Override
    public ErrorCollection validateDateFormat(String dateFormat) {
        ErrorCollection errors = new SimpleErrorCollection();

        // isBlank covers null, empty and whitespace-only patterns, which report the required
        // message and return at once without trying to parse.
        if (StringUtils.isBlank(dateFormat)) {
            errors.addError(PLANNER_DATE_FORMAT_ERROR_CONTEXT,
                    i18nResources.getText(DATE_FORMAT_REQUIRED), ErrorCollection.Reason.VALIDATION_FAILED);
            return errors;
        }

        try {
            // The pattern is built only to see whether Joda rejects it, and the formatter itself
            // is discarded; an IllegalArgumentException is reported as an invalid format.
            DateTimeFormat.forPattern(dateFormat);
        } catch (NullPointerException e) {
            errors.addError(PLANNER_DATE_FORMAT_ERROR_CONTEXT,
                    i18nResources.getText(DATE_FORMAT_REQUIRED), ErrorCollection.Reason.VALIDATION_FAILED);
        } catch (IllegalArgumentException e) {
            errors.addError(PLANNER_DATE_FORMAT_ERROR_CONTEXT,
                    i18nResources.getText(INVALID_DATE_FORMAT), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        return errors;
    }

    @Override
    public ErrorCollection validateSeparator(char separator, char OtherSeparator) {
        ErrorCollection errors = new SimpleErrorCollection();
        // Equal characters, such as ';' for both, add a single error under the separator context.
        if (separator == OtherSeparator) {
            errors.addError(PLANNER_SEPARATOR_ERROR_CONTEXT,
                    i18nResources.getText(SEPARATOR_ARE_SAME), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errors;
    }

    private String getText(String i18nString) {
        return i18nResources.getText(i18nString);
    }

}
