/*
 * Declares the validation contract for submitted custom field values, along with the message keys
 * an implementation passes to the user's i18n text lookup when a value fails a check.
 */
package com.pridedor.folio.service.customfield;

import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;

import java.util.List;

public interface CustomFieldValidator {

	String FIELD_TOO_LONG = "kt.folio.error.value.too.long";
	String FIELD_VALUE_REQUIRED = "kt.customfield.error.value.required";
	String FIELD_INVALID_USER = "kt.folio.error.member.invalid";
	String FIELD_INVALID_OPTION = "kt.folio.error.option.invalid";
	String FIELD_NOT_NUMERIC = "kt.customfield.error.not.numeric";

	ErrorCollection validateCustomFields(final FolioUser user, List<CustomFieldEntry> customFieldEntries);
}
