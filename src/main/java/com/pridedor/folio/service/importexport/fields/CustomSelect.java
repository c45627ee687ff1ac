/*
 * Custom select field whose allowed values come from the CustomField's pipe-separated option
 * string, split again on each call. A filled cell must equal an option exactly, case included; a
 * blank cell passes unless required, and both blank and unmatched cells convert to null.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

import java.util.List;

public class CustomSelect extends CustomImportField {

	public CustomSelect(CustomField customField) {
		super(customField);
	}

	@Override
	public boolean isValid(String value, ImportExportFormatEntry format) {
		if (!super.isValid(value, format)) {
			return false;
		}
		List<String> options = CollectionUtils.pipeSeparatedStringToArray(customField.getOptions());
		return !isValueSet(value) || options.indexOf(value) >= 0;
	}

	@Override
	public String convert(String value, ImportExportFormatEntry format) {
		if (!isValueSet(value)) {
			return null;
		}
		List<String> options = CollectionUtils.pipeSeparatedStringToArray(customField.getOptions());
		return options.indexOf(value) >= 0 ? value : null;
	}
}
