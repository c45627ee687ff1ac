/*
 * Checks optional start and end date strings against the ANSI date format. It returns one failure
 * per unparsable value, tagged with the caller's field name and the shared ANSI_DATE_FORMAT_ERROR
 * key.
 */
package com.pridedor.jira.plan.core.util;

import com.google.common.collect.Lists;
import com.pridedor.core.validation.FieldValidationResult;
import com.pridedor.core.view.api.DateUtils;

import java.util.Collection;

/**
 * Provides methods for validation ANSI date.
 */
public class DateFieldFormatValidator {

    /**
     * Throws so that even a reflective call cannot create an instance.
     */
    private DateFieldFormatValidator() {
        throw new IllegalStateException("Utility class");
    }

    public static Collection<FieldValidationResult> validateANSIFormats(
            String startDateField, String endDateField, String startDate, String endDate) {
        Collection<FieldValidationResult> validationResults = Lists.newArrayList();

        // Null dates are skipped, so an absent date is never a failure. An empty result means each
        // value parsed or was absent.
        if (startDate != null && !DateUtils.isParsableANSIString(startDate)) {
            validationResults.add(FieldValidationResult.createFailure(
                    startDateField, Constants.ANSI_DATE_FORMAT_ERROR));
        }

        if (endDate != null && !DateUtils.isParsableANSIString(endDate)) {
            validationResults.add(FieldValidationResult.createFailure(
                    endDateField, Constants.ANSI_DATE_FORMAT_ERROR));
        }

        return validationResults;
    }
}
