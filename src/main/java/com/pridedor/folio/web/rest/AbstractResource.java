/*
 * Base for REST resources that turns service outcomes and plain entities into JAX-RS responses,
 * most of them marked not to be cached. createResponse wraps a valid outcome's value in a
 * ResultEntry and sends any other outcome down the error path. That path defers to RestUtil, or
 * falls back to a bare server error when there is no outcome. The user service is set only by the
 * one-argument constructor and supplies the logged-in user.
 */
package com.pridedor.folio.web.rest;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.folio.global.AbstractLoggable;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.web.util.RestCall;
import com.pridedor.platform.api.service.RestUtil;

import java.util.concurrent.Callable;

import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

public class AbstractResource extends AbstractLoggable {

	private FolioUserService folioUserService;

	public AbstractResource() {

	}

    public AbstractResource(FolioUserService folioUserService) {
        this.folioUserService = folioUserService;
    }

	/**
	 * Largest int, used as max-age in seconds so that cached responses do not expire in practice.
	 */
	private static final int LONG_TIME = Integer.MAX_VALUE;

	/**
	 * no-store together with no-cache tells clients and proxies neither to keep nor to reuse the
	 * response.
	 */
	public static final CacheControl NO_CACHE = new CacheControl();
	static {
		NO_CACHE.setNoStore(true);
		NO_CACHE.setNoCache(true);
	}

	/**
	 * Marked public, not private, so that shared caches may store it as well.
	 */
	public static final CacheControl CACHE_FOREVER = new CacheControl();
	static {
		CACHE_FOREVER.setPrivate(false);
		CACHE_FOREVER.setMaxAge(LONG_TIME);
	}

	/**
	 * Injected for each request by the JAX-RS runtime.
	 */
	@Context
	protected HttpHeaders httpHeaders;

    protected <T> ResultEntry<T> buildErrorOnlyResult(ErrorCollection errors) {
        return ResultEntry.<T>errors(errors);
    }

    protected Response response(Callable<Response> responseCallable) {
        return new RestCall(getClass()).response(responseCallable);
    }

	/**
	 * A valid outcome becomes a 200 response with the returned value under "success". An invalid
	 * one goes through createErrorResponse.
	 */
	public Response createResponse(ServiceOutcome<?> serviceOutcome) {
        if (serviceOutcome.isValid()) {
            return createOkResponse(ResultEntry.success(serviceOutcome.getReturnedValue()));
        }
        return createErrorResponse(serviceOutcome);
	}

	public Response createErrorResponse(ServiceOutcome<?> serviceOutcome) {
		// A null outcome yields a plain 500 response with no-cache headers and no body.
		return (serviceOutcome != null) ? RestUtil.createErrorResponse(serviceOutcome) : anErrorResponse().build();
	}

	public <T> Response createSuccessResponse(T entity) {
        return Response.ok(ResultEntry.success(entity)).cacheControl(NO_CACHE).build();
	}

    private <T> Response createOkResponse(T entity) {
        return Response.ok(entity).cacheControl(NO_CACHE).build();
    }

    private Response.ResponseBuilder anErrorResponse() {
		return Response.serverError().cacheControl(NO_CACHE);
	}

    public Response createNoContentResponse() {
        return Response.noContent().cacheControl(NO_CACHE).build();
    }
    protected FolioUser getUser() {
        return folioUserService.getLoggedInUser();
    }

	/**
	 * "42" gives 42, while "4x" or null give null, so callers must handle null.
	 */
	protected Long parseSafelyToLong(String sValue) {
		Long value = null;
		try {
			if (sValue != null) {
				value = Long.parseLong(sValue);
			}
		} catch (NumberFormatException e) {
			// not a number: null is returned
		}
		return value;
	}

    public FolioUserService getFolioUserService() {
        return folioUserService;
    }

}
