// Replacement for the core add-on's FieldValidationException: one bad input field, answered as 400.
package com.pridedor.core.validation;

public class FieldValidationException extends RuntimeException
{
    private final FieldValidationResult result;

    public FieldValidationException(FieldValidationResult result)
    {
        super(result.getFieldName() + ": " + result.getMessageKey());
        this.result = result;
    }

    public static FieldValidationException badRequest(String fieldName, String messageKey)
    {
        return new FieldValidationException(FieldValidationResult.createFailure(fieldName, messageKey));
    }

    public FieldValidationResult getResult()
    {
        return result;
    }
}
