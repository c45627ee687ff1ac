/*
 * Provides JSON REST endpoints under /hours for two matching sets of operations, worked hours and
 * billable hours. Each set can toggle JIRA synchronisation for a position and add, update and
 * delete entries. Every handler wraps its work in a Callable that it hands to the inherited
 * response helper. Inside, it resolves the folio from the path id with getFolio, passes the
 * current user, folio and ids to WorkedHoursService, and turns the outcome into a response with
 * createResponse. Adds and updates set the entry's reporter to the calling user first, and updates
 * also take the entry id from the path.
 */
package com.pridedor.folio.web.rest.folio.workedhours;

import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.service.api.WorkedHoursService;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;

import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/hours")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class WorkedHoursResource extends AbstractFolioResource {
	/**
	 * Receives every operation in this resource; the class only maps path and body values onto its
	 * calls.
	 */
	private WorkedHoursService workedHoursService;

	public WorkedHoursResource(final FolioUserService folioUserService, final FolioService folioService, final PortfolioService portfolioService,
							   final DateFormattingService datePickerHelper, final WorkedHoursService workedHoursService) {
		super(folioUserService, folioService, portfolioService, datePickerHelper);
		this.workedHoursService = workedHoursService;
	}

    /**
     * JAX-RS prefers the template with more literal characters, so a PUT to /worked/1/2/synch
     * reaches this method and not updateWorkedHours.
     */
    @PUT
    @Path("/worked/{folioId}/{positionId}/synch")
    public Response updateSynchronisation(@PathParam("folioId") final Long folioId,
                                          @PathParam("positionId") final Long positionId,
                                          final PositionEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // The flag is unboxed here, so a body without isSynchedWithJIRA throws
                // NullPointerException inside the callable.
                return createResponse(workedHoursService.updateSynchronisation(getUser(), getFolio(folioId), positionId, request.isSynchedWithJIRA.booleanValue()));
            }
        });
    }

    @PUT
    @Path("/billable/{folioId}/{positionId}/synch")
    public Response updateBillableSynchronisation(@PathParam("folioId") final Long folioId,
                                          @PathParam("positionId") final Long positionId,
                                          final PositionEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // The Boolean is passed as an object here, not unboxed as in the worked-hours
                // variant.
                return createResponse(workedHoursService.updateBillableSynchronisation(getUser(), getFolio(folioId), positionId, request.isSynchedWithJIRA));
            }
        });
    }

    /**
     * The literal "for" segment makes this template more specific than
     * /worked/{folioId}/{positionId}, so /worked/5/for/alice is routed here with member "alice".
     */
    @POST
    @Path("/worked/{folioId}/for/{member}")
    public Response addWorkedHours(@PathParam("folioId") final Long folioId,
                                   @PathParam("member") final String member,
                                   final WorkedHoursEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // Replaces any reporter sent in the body, so the calling user is always recorded
                // as reporter.
                request.reporter = UserEntry.create(getUser());
                return createResponse(workedHoursService.addWorkedHours(getUser(), getFolio(folioId), member, request));
            }
        });
    }

	/**
	 * Overloads the member-based method; the Long positionId selects the position-based service
	 * call.
	 */
	@POST
	@Path("/worked/{folioId}/{positionId}")
	public Response addWorkedHours(@PathParam("folioId") final Long folioId,
								  @PathParam("positionId") final Long positionId,
								  final WorkedHoursEntry request) {
		return response(new Callable<Response>() {
			@Override
			public Response call() throws Exception {
			    request.reporter = UserEntry.create(getUser());
				return createResponse(workedHoursService.addWorkedHours(getUser(), getFolio(folioId), positionId, request));
			}
		});
	}
    
    /**
     * Same flow as adding worked hours, but the entry goes to the billable hours of the position.
     */
    @POST
    @Path("/billable/{folioId}/{positionId}")
    public Response addBillableHours(@PathParam("folioId") final Long folioId,
                                   @PathParam("positionId") final Long positionId,
                                   final WorkedHoursEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.reporter = UserEntry.create(getUser());
                return createResponse(workedHoursService.addBillableHours(getUser(), getFolio(folioId), positionId, request));
            }
        });
    }

	/**
	 * PUT with the entry id as a third path segment; see the synch endpoint for how a literal
	 * "synch" segment is routed.
	 */
	@PUT
	@Path("/worked/{folioId}/{positionId}/{workedHoursId}")
	public Response updateWorkedHours(@PathParam("folioId") final Long folioId,
									 @PathParam("positionId") final Long positionId,
									 @PathParam("workedHoursId") final Long workedHoursId,
									 final WorkedHoursEntry request) {
		return response(new Callable<Response>() {
			@Override
			public Response call() throws Exception {
				// The path id wins over any id in the body: PUT /worked/3/7/42 with body id 9
				// updates entry 42.
				request.id = workedHoursId;
                request.reporter = UserEntry.create(getUser());
				return createResponse(workedHoursService.updateWorkedHours(getUser(), getFolio(folioId), positionId, request));
			}
		});
	}
    
    /**
     * Same as updateWorkedHours, for billable entries.
     */
    @PUT
    @Path("/billable/{folioId}/{positionId}/{workedHoursId}")
    public Response updateBillableHours(@PathParam("folioId") final Long folioId,
                                     @PathParam("positionId") final Long positionId,
                                     @PathParam("workedHoursId") final Long workedHoursId,
                                     final WorkedHoursEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.id = workedHoursId;
                request.reporter = UserEntry.create(getUser());
                return createResponse(workedHoursService.updateBillableHours(getUser(), getFolio(folioId), positionId, request));
            }
        });
    }
	
	/**
	 * No request body is read; the entry is named by its folio, position and id path values.
	 */
	@DELETE
    @Path("/worked/{folioId}/{positionId}/{id}")
	public Response deleteWorkedHours(@PathParam("folioId") final Long folioId,
									  @PathParam("positionId") final Long positionId,
									  @PathParam("id") final Long workedHoursId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(workedHoursService.deleteWorkedHours(getUser(), getFolio(folioId), positionId, workedHoursId));
            }
        });
    }

    /**
     * Same as deleteWorkedHours, for billable entries.
     */
    @DELETE
    @Path("/billable/{folioId}/{positionId}/{id}")
    public Response deleteBillableHours(@PathParam("folioId") final Long folioId,
                                      @PathParam("positionId") final Long positionId,
                                      @PathParam("id") final Long workedHoursId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(workedHoursService.deleteBillableHours(getUser(), getFolio(folioId), positionId, workedHoursId));
            }
        });
    }
	
}
