/*
 * Exposes JSON endpoints under /api/allocation that delete or update one allocation by id. Each
 * handler wraps its work in a Callable that it hands to the inherited response method. Inside the
 * Callable, getUser fetches the current user, which is passed with the id, and the body for
 * updates, to ApiAllocationService. The service result is turned into a Response by the inherited
 * createResponse.
 */
package com.pridedor.folio.web.rest.api.resource;

import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.web.rest.api.model.Allocation;
import com.pridedor.folio.web.rest.api.service.ApiAllocationService;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;

import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/api/allocation")
@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON })
public class AllocationResource extends AbstractFolioResource
{
	private ApiAllocationService allocationService;

	// The first four services are forwarded to AbstractFolioResource; only the allocation service
	// is kept here.
	public AllocationResource(FolioUserService folioUserService, FolioService folioService, PortfolioService portfolioService,
			DateFormattingService datePickerHelper, ApiAllocationService allocationService)
	{
		super(folioUserService, folioService, portfolioService, datePickerHelper);
		this.allocationService = allocationService;
	}
	
	@DELETE
	@Path("{allocationId}")
	public Response deleteAllocation(@PathParam("allocationId") final Long allocationId)
	{
		return response(new Callable<Response>()
			{
				public Response call() throws Exception
				{
					return createResponse(allocationService.deleteAllocation(getUser(), allocationId));
				}
			});
	}
	
	@PUT
	@Path("{allocationId}")
	public Response updateAllocation(@PathParam("allocationId") final Long allocationId, final Allocation allocation)
	{
		return response(new Callable<Response>()
			{
				public Response call() throws Exception
				{
					// The deserialized Allocation body travels to the service alongside the path
					// id and the current user.
					return createResponse(allocationService.updateAllocation(getUser(), allocationId, allocation));
				}
			});
	}
}
