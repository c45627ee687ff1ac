/*
 * Read-only contract for a custom field definition: its name, style, type, option list and
 * required flag.
 */
package com.pridedor.folio.model.customfield;

import java.util.List;

public interface ICustomField {
    String getName();
    CustomFieldStyle getFieldStyle();
    CustomFieldType getType();
    List<String> getFieldOptions();
    boolean isRequired();
}
