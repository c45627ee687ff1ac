/*
 * Returns the ImportFieldType that handles the named field.
 */
package com.pridedor.folio.service.importexport.fields;

public interface FieldFactory {
	ImportFieldType getFieldType(String fieldName);
}
