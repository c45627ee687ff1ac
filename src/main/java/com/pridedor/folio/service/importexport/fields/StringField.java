/*
 * Configurable string column type built fluently. aStringField() returns a new mutable instance
 * starting from an empty default, a 255-character limit, no lowercasing and not required, and each
 * with/flag method changes one setting and returns the same instance for chaining. isValid checks
 * only presence, and only when required is set; convert truncates and then lowercases.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

public class StringField extends AbstractImportFieldType {
    public static final String DEFAULT_DEFAULT_VALUE = "";
    public static final int DEFAULT_MAX_LENGTH = 255;
    private String defaultValue = DEFAULT_DEFAULT_VALUE;
    private int maxLength = DEFAULT_MAX_LENGTH;
    private boolean lowerCase = false;
    private boolean required = false;

    private StringField() {}

    public static StringField aStringField() {
        return new StringField();
    }

    public StringField withDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public StringField withMaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public StringField lowercase() {
        this.lowerCase = true;
        return this;
    }

    public StringField required() {
        this.required = true;
        return this;
    }

    @Override
    public boolean isValid(String value, ImportExportFormatEntry format) {
        return !this.required || isValueSet(value);
    }

    @Override
    public String convert(String value, ImportExportFormatEntry format) {
        // convert does not check required, so a required but unset value still yields defaultValue
        // here; only isValid rejects it.
        if (!isValueSet(value)) {
            return this.defaultValue;
        }
        // Truncation happens before lowercasing: with maxLength 3 and lowercase set, "ABCDE"
        // becomes "abc".
        String convertedValue = value.substring(0, Math.min(value.length(), this.maxLength));
        if (this.lowerCase) {
            convertedValue = convertedValue.toLowerCase();
        }
        return convertedValue;
    }
}
