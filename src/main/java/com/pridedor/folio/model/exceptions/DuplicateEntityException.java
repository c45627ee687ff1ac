/*
 * Unchecked exception that keeps its own message field, which getMessage returns in place of the
 * superclass message.
 */
package com.pridedor.folio.model.exceptions;

public class DuplicateEntityException extends RuntimeException {
    private String message;

    public DuplicateEntityException(String message) {
        this.message = message;
    }

    /**
     * The no-argument form reports a clash on wage, weight and effective date.
     */
    public DuplicateEntityException() {
        message = "An entry already exists with the same wage, weight and effective date";
    }

    @Override
    public String getMessage() {
        return message;
    }
}
