/*
 * Custom user field with the base behaviour: never required, cell text returned unchanged.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.model.customfield.CustomField;

public class CustomUser extends CustomImportField {

	public CustomUser(CustomField customField) {
		super(customField);
	}
}
