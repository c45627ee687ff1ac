/*
 * Custom text field that keeps the base behaviour: optional, cells passed through unchanged.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.model.customfield.CustomField;

public class CustomText extends CustomImportField {

	public CustomText(CustomField customField) {
		super(customField);
	}

}
