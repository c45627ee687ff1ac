// Replacement for the core add-on's PermissionExceptionMapper: a refused action as a 403 answer in Jira's error shape.
package com.pridedor.core.rest.exception.mappers;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.core.permission.PermissionException;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.service.RestUtil;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

public class PermissionExceptionMapper implements ExceptionMapper<PermissionException>
{
    private final I18nResources i18nResources;

    public PermissionExceptionMapper(I18nResources i18nResources)
    {
        this.i18nResources = i18nResources;
    }

    @Override
    public Response toResponse(PermissionException exception)
    {
        ErrorCollection errors = new SimpleErrorCollection();
        errors.addErrorMessage(i18nResources.getText(exception.getMessageKey()), ErrorCollection.Reason.FORBIDDEN);
        return RestUtil.createErrorResponse(errors, ErrorCollection.Reason.FORBIDDEN);
    }
}
