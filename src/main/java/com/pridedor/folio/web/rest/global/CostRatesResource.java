/*
 * Serves the `/rates/list` GET endpoint, which always answers OK with `ResultEntry.success()` and
 * the `AbstractResource.NO_CACHE` cache-control setting. The endpoint is marked anonymous-allowed,
 * and the service wiring comes entirely from `AbstractFolioResource`. The reply is built inside a
 * `Callable` that is handed to the inherited `response` helper.
 */
package com.pridedor.folio.web.rest.global;

import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.web.rest.AbstractResource;
import com.pridedor.folio.web.rest.ResultEntry;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;

import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/rates")
@AnonymousAllowed
@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON })
public class CostRatesResource extends AbstractFolioResource {

	// Passes the four services unchanged to `AbstractFolioResource`, which owns them for all folio
	// resources.
	public CostRatesResource(FolioUserService folioUserService, FolioService folioService,
			PortfolioService portfolioService, DateFormattingService datePickerHelper) {
		super(folioUserService, folioService, portfolioService, datePickerHelper);
	}

	@GET
	@AnonymousAllowed
	@Path("/list")
	public Response getList(@QueryParam("query") final String query) {
		// The work runs as a `Callable` given to the inherited `response` helper rather than being
		// built directly. Anonymous callers get the same success body.
		return response(new Callable<Response>() {
			@Override
			public Response call() throws Exception {
				// Attaches `AbstractResource.NO_CACHE` as the cache-control value of the OK
				// response.
				return Response.ok(ResultEntry.success()).cacheControl(AbstractResource.NO_CACHE).build();
			}
		});
	}
}
