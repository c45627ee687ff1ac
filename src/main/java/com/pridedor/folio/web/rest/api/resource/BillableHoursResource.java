/*
 * Serves /api/billableHours with JSON endpoints that delete or update one worked-hours record by
 * id, delegating to ApiWorkedHoursService. Both handlers build an anonymous Callable and give it
 * to the inherited response method. When called, the Callable looks up the current user through
 * getUser and invokes the service with that user and the path id. The service outcome is then
 * turned into a Response by the inherited createResponse.
 */
package com.pridedor.folio.web.rest.api.resource;

import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.web.rest.api.model.WorkedHours;
import com.pridedor.folio.web.rest.api.service.ApiWorkedHoursService;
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

@Path("/api/billableHours")
@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON })
public class BillableHoursResource extends AbstractFolioResource
{
	private ApiWorkedHoursService workedHoursService;

	// Base-class dependencies go to AbstractFolioResource; the worked-hours service is the only
	// dependency this resource uses directly.
	public BillableHoursResource(FolioUserService folioUserService, FolioService folioService, PortfolioService portfolioService,
			DateFormattingService datePickerHelper, ApiWorkedHoursService workedHoursService)
	{
		super(folioUserService, folioService, portfolioService, datePickerHelper);
		this.workedHoursService = workedHoursService;
	}
	
	@DELETE
	@Path("{billableHoursId}")
	public Response deleteBillableHOurs(@PathParam("billableHoursId") final Long billableHoursId)
	{
		return response(new Callable<Response>()
			{
				public Response call() throws Exception
				{
					// Deletion goes through deleteWorkedHours, while the path and parameter use
					// the billable-hours name.
					return createResponse(workedHoursService.deleteWorkedHours(getUser(), billableHoursId));
				}
			});
	}
	
	@PUT
	@Path("{billableHoursId}")
	public Response updateBillableHours(@PathParam("billableHoursId") final Long billableHoursId, final WorkedHours billableHours)
	{
		return response(new Callable<Response>()
			{
				public Response call() throws Exception
				{
					// The update goes through updateBillableHours, with the request body read as
					// WorkedHours.
					return createResponse(workedHoursService.updateBillableHours(getUser(), billableHoursId, billableHours));
				}
			});
	}
}
