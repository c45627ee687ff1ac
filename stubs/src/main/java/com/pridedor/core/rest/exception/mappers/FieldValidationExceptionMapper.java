// Replacement for the core add-on's FieldValidationExceptionMapper: a bad field as a 400 answer in Jira's error shape.
package com.pridedor.core.rest.exception.mappers;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.core.validation.FieldValidationException;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.service.RestUtil;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

public class FieldValidationExceptionMapper implements ExceptionMapper<FieldValidationException>
{
    private final I18nResources i18nResources;

    public FieldValidationExceptionMapper(I18nResources i18nResources)
    {
        this.i18nResources = i18nResources;
    }

    @Override
    public Response toResponse(FieldValidationException exception)
    {
        ErrorCollection errors = new SimpleErrorCollection();
        errors.addError(exception.getResult().getFieldName(), i18nResources.getText(exception.getResult().getMessageKey()));
        return RestUtil.createErrorResponse(errors, ErrorCollection.Reason.VALIDATION_FAILED);
    }
}
