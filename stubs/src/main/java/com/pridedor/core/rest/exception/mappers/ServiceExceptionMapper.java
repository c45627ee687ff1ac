// Replacement for the core add-on's ServiceExceptionMapper: a failed service call as an answer in Jira's error shape.
package com.pridedor.core.rest.exception.mappers;

import com.pridedor.platform.api.service.RestUtil;
import com.pridedor.platform.api.service.ServiceException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

/** The status follows the errors' worst reason; 400 when they give none. */
public class ServiceExceptionMapper implements ExceptionMapper<ServiceException>
{
    @Override
    public Response toResponse(ServiceException exception)
    {
        return RestUtil.createErrorResponse(exception.getErrorCollection(),
                RestUtil.worstReason(exception.getErrorCollection() == null ? null : exception.getErrorCollection().getReasons()));
    }
}
