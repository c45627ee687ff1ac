// Replacement for the platform add-on's RestUtil: turns a failed service outcome or an error collection into a JSON error response.
package com.pridedor.platform.api.service;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.util.ErrorCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The body is Jira's error shape: {@code {"errorMessages": [...], "errors": {field: message}}}. The status comes
 * from the worst reason: FORBIDDEN 403, NOT_FOUND 404, SERVER_ERROR 500, VALIDATION_FAILED (or no reason) 400.
 */
public final class RestUtil
{
    private RestUtil()
    {
    }

    public static Response createErrorResponse(ServiceOutcome<?> outcome)
    {
        ErrorCollection errors = outcome.getErrorCollection();
        return createErrorResponse(errors, worstReason(errors == null ? null : errors.getReasons()));
    }

    public static Response createErrorResponse(ErrorCollection errors, ErrorCollection.Reason reason)
    {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("errorMessages", errors == null ? new ArrayList<String>() : new ArrayList<String>(errors.getErrorMessages()));
        body.put("errors", errors == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(errors.getErrors()));
        CacheControl noCache = new CacheControl();
        noCache.setNoCache(true);
        noCache.setNoStore(true);
        return Response.status(statusOf(reason)).entity(body).type(MediaType.APPLICATION_JSON_TYPE).cacheControl(noCache).build();
    }

    public static int statusOf(ErrorCollection.Reason reason)
    {
        if (reason == null)
        {
            return 400;
        }
        switch (reason)
        {
            case FORBIDDEN:
                return 403;
            case NOT_FOUND:
                return 404;
            case SERVER_ERROR:
                return 500;
            default:
                return 400;
        }
    }

    /** The reason with the highest status, or null when there is none. */
    public static ErrorCollection.Reason worstReason(Collection<ErrorCollection.Reason> reasons)
    {
        ErrorCollection.Reason worst = null;
        if (reasons != null)
        {
            for (ErrorCollection.Reason reason : reasons)
            {
                if (worst == null || statusOf(reason) > statusOf(worst))
                {
                    worst = reason;
                }
            }
        }
        return worst;
    }
}
