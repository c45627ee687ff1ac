// Replacement for the core add-on's FieldsValidationExceptionMapper: bad fields as a 400 answer in Jira's error shape.
package com.pridedor.core.rest.exception.mappers;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.core.validation.FieldValidationResult;
import com.pridedor.core.validation.FieldsValidationException;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.service.RestUtil;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

public class FieldsValidationExceptionMapper implements ExceptionMapper<FieldsValidationException>
{
    private final I18nResources i18nResources;

    public FieldsValidationExceptionMapper(I18nResources i18nResources)
    {
        this.i18nResources = i18nResources;
    }

    @Override
    public Response toResponse(FieldsValidationException exception)
    {
        ErrorCollection errors = new SimpleErrorCollection();
        for (FieldValidationResult result : exception.getResults())
        {
            errors.addError(result.getFieldName(), i18nResources.getText(result.getMessageKey()));
        }
        return RestUtil.createErrorResponse(errors, ErrorCollection.Reason.VALIDATION_FAILED);
    }
}
