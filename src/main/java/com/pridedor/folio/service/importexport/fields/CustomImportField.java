/*
 * Base for field types tied to a user-defined CustomField, exposing its id, name, style and type
 * by delegating to the wrapped object. As written a field is not required, so every value
 * validates and conversion returns the cell unchanged; subclasses narrow isValid and convert on
 * top of this.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

public abstract class CustomImportField extends AbstractImportFieldType {

	protected CustomField customField;

	public CustomImportField(CustomField customField) {
		this.customField = customField;
	}

	public Long getId() {
		return customField.getId();
	}

	public String getName() {
		return customField.getName();
	}

	public String getStyle() {
		return customField.getStyle();
	}

	public CustomFieldType getType() {
		return customField.getType();
	}

	public boolean isRequired() {
		return false;
	}

	@Override
	public boolean isValid(String value, ImportExportFormatEntry format) {
		return !this.isRequired() || isValueSet(value);
	}

	@Override
	public String convert(String value, ImportExportFormatEntry format) {
		return value;
	}
}
