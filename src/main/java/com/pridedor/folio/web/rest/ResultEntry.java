/*
 * Envelope for REST payloads that holds either a success value or an ErrorsEntry. Each factory
 * sets one of the two fields. errors() turns an ErrorCollection's general messages into a flat
 * list and its keyed errors into one ContextualErrorEntry per key. hasErrors reports whether the
 * error part was set, and errors() always sets it.
 */
package com.pridedor.folio.web.rest;

import com.atlassian.jira.util.ErrorCollection;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ResultEntry<T> extends RestTemplate {

    @XmlElement
    T success;

    @XmlElement
    ErrorsEntry error;

    public static <T> ResultEntry<T> success() {
        // Uses the string "success" as the payload through an unchecked cast, so T has to accept a
        // String, as Object does.
        return ResultEntry.<T>success((T) "success");
    }

    public static <T> ResultEntry<T> success(T successObject) {
        ResultEntry<T> entry = new ResultEntry<T>();
        entry.success = successObject;
        return entry;
    }

    public void setSuccess(T success) {
        this.success = success;
    }

    @SuppressWarnings("UnusedDeclaration")
    public T getSuccess() {
        return success;
    }

    @SuppressWarnings("UnusedDeclaration")
    public ErrorsEntry getError() {
    return error;
}

    @SuppressWarnings("UnusedDeclaration")
    public boolean hasErrors() {
    return error != null;
}

    public static <X> ResultEntry<X> errors(ErrorCollection errorCollection) {
        ResultEntry<X> result = new ResultEntry<X>();
        addErrors(errorCollection, result);
        return result;
    }

    private static <X>void addErrors(ErrorCollection errors, ResultEntry<X> result) {
        // The ErrorsEntry is attached before it is filled, so an empty collection still yields a
        // non-null error with both lists null.
        ErrorsEntry errorsEntry = new ErrorsEntry();
        result.error = errorsEntry;
        if (!errors.getErrorMessages().isEmpty())
            errorsEntry.errors = toErrorEntries(errors.getErrorMessages());
        if (!errors.getErrors().isEmpty()) {
            List<ContextualErrorEntry> contextualErrors = new ArrayList<ContextualErrorEntry>();
            // Each key maps to one message, so every context entry holds a one-element list. For
            // example, {"name": "required"} gives contextId "name" with the single message
            // "required".
            for (String contextId : errors.getErrors().keySet()) {
                ContextualErrorEntry entry = new ContextualErrorEntry();
                entry.contextId = contextId;
                String errorMessage = errors.getErrors().get(contextId);
                entry.errors = toErrorEntries(errorMessage);
                contextualErrors.add(entry);
            }
            errorsEntry.contextualErrors = contextualErrors;
        }
    }

    private static List<ErrorEntry> toErrorEntries(String... errorMessages) {
        return toErrorEntries(Lists.newArrayList(errorMessages));
    }

    private static List<ErrorEntry> toErrorEntries(Collection<String> errorMessages) {
        List<ErrorEntry> ers = new ArrayList<ErrorEntry>();
        for (String errorMessage : errorMessages) {
            ErrorEntry entry = new ErrorEntry();
            entry.message = errorMessage;
            ers.add(entry);
        }
        return ers;
    }

}
