/*
 * Custom amount field that validates and converts exactly like CustomNumber.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.model.customfield.CustomField;

public class CustomAmount extends CustomNumber {

	public CustomAmount(CustomField customField) {
		super(customField);
	}
}
