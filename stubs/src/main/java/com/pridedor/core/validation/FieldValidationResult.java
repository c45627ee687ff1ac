// Replacement for the core add-on's FieldValidationResult: the outcome of checking one input field.
package com.pridedor.core.validation;

public final class FieldValidationResult
{
    private final String fieldName;
    private final String messageKey;

    private FieldValidationResult(String fieldName, String messageKey)
    {
        this.fieldName = fieldName;
        this.messageKey = messageKey;
    }

    public static FieldValidationResult createFailure(String fieldName, String messageKey)
    {
        return new FieldValidationResult(fieldName, messageKey);
    }

    public String getFieldName()
    {
        return fieldName;
    }

    /** The i18n key of the error message. */
    public String getMessageKey()
    {
        return messageKey;
    }
}
