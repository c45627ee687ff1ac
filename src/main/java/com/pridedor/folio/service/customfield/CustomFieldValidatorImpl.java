/*
 * Checks each submitted custom field value and collects every failure into one ErrorCollection
 * keyed by field name, so a single call reports problems across all fields. Values are trimmed
 * first and the length limit is checked first; only values within it go on to the required check
 * and to a format check chosen by style, which uses the date-formatting and Jira user services.
 */
package com.pridedor.folio.service.customfield;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.folio.global.AbstractLoggable;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CustomFieldValidatorImpl extends AbstractLoggable implements CustomFieldValidator {

	@Autowired
	private DateFormattingService datePickerHelper;

	@Autowired
	private JIRAService jiraService;

	@Override
	public ErrorCollection validateCustomFields(FolioUser user, List<CustomFieldEntry> customFieldEntries) {
		ErrorCollection errors = new SimpleErrorCollection();
		// A null list yields an empty collection, meaning no errors.
		if (customFieldEntries == null)
			return errors;

		for (CustomFieldEntry customFieldEntry : customFieldEntries) {
			// Trimming to null makes a missing value, a null string and a whitespace-only value
			// all count as absent, e.g. "  " fails a required field while " 42 " becomes "42" for
			// the numeric check.
			String value = customFieldEntry.value == null ? null : StringUtils.trimToNull(customFieldEntry.value.value);
			// A value over 255 characters gets only this error, because the else branch with the
			// required and format checks is skipped.
			if (value != null && value.length() > 255) {
				errors.addError(customFieldEntry.name, user.getI18n().getText(FIELD_TOO_LONG, 255), ErrorCollection.Reason.VALIDATION_FAILED);
			} else {
				// required is a Boolean, so null counts as not required.
				if (customFieldEntry.required != null && customFieldEntry.required) {
					if (value == null)
						errors.addError(customFieldEntry.name, user.getI18n().getText(FIELD_VALUE_REQUIRED), ErrorCollection.Reason.VALIDATION_FAILED);
				}
				if (value != null) {
					switch (customFieldEntry.style) {
						case SELECT:
							// With no options list, any SELECT value passes; otherwise the trimmed
							// value must equal an option exactly, case included.
							if (customFieldEntry.options != null && !customFieldEntry.options.contains(value))
								errors.addError(customFieldEntry.name, user.getI18n().getText(FIELD_INVALID_OPTION), ErrorCollection.Reason.VALIDATION_FAILED);
							break;
						case DATE:
							if (!datePickerHelper.canBeParsed(value))
								errors.addError(customFieldEntry.name, user.getI18n().getText("kt.folio.error.invalid.date", datePickerHelper.parseDateToString(TimeUtils.today())), ErrorCollection.Reason.VALIDATION_FAILED);
							break;
						case NUMBER:
						// NUMBER and AMOUNT share the same numeric check.
						case AMOUNT:
							if (!MathUtils.isNumeric(value))
								errors.addError(customFieldEntry.name, user.getI18n().getText(FIELD_NOT_NUMERIC, customFieldEntry.name), ErrorCollection.Reason.VALIDATION_FAILED);
							break;
						case USER:
							if (!jiraService.userExists(value))
								errors.addError(customFieldEntry.name, user.getI18n().getText(FIELD_INVALID_USER), ErrorCollection.Reason.VALIDATION_FAILED);
							break;
						// Other styles accept any value within the length limit.
						default:
							break;
					}
				}
			}
		}
		return errors;
	}
}
