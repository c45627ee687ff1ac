// Replacement for the core add-on's FieldsValidationException: several bad input fields, answered as 400.
package com.pridedor.core.validation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class FieldsValidationException extends RuntimeException
{
    private final Collection<FieldValidationResult> results;

    public FieldsValidationException(Collection<FieldValidationResult> results)
    {
        super(results.size() + " invalid field(s)");
        this.results = Collections.unmodifiableCollection(new ArrayList<>(results));
    }

    public Collection<FieldValidationResult> getResults()
    {
        return results;
    }
}
