/*
 * Handles team positions under /api/position: creating, reading, updating and deleting a position,
 * attaching worked hours, billable hours, rates and allocations to it, and listing its payments.
 * Each handler defers its work into a Callable run by the inherited response helper, gets the
 * caller from getUser, and delegates to ApiPositionService. Create and update resolve the folio
 * from the body's folioId through getFolio before the service call. Reading and updating return
 * through createPositionResponse, which wraps the Position in a PositionResult; the other
 * endpoints use the inherited createResponse.
 */
package com.pridedor.folio.web.rest.api.resource;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.web.rest.ResultEntry;
import com.pridedor.folio.web.rest.api.model.Allocation;
import com.pridedor.folio.web.rest.api.model.Rate;
import com.pridedor.folio.web.rest.api.model.WorkedHours;
import com.pridedor.folio.web.rest.api.model.position.Position;
import com.pridedor.folio.web.rest.api.service.ApiPositionService;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;

import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

@Path("/api/position")
@Consumes(APPLICATION_JSON)
@Produces(APPLICATION_JSON)
public class PositionResource extends AbstractFolioResource {

    private ApiPositionService positionService;

    public PositionResource(FolioUserService folioUserService, FolioService folioService, PortfolioService portfolioService,
                            DateFormattingService datePickerHelper, ApiPositionService positionService) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
        this.positionService = positionService;
    }

    @DELETE
    @Path("{positionId}")
    public Response deletePosition(@PathParam("positionId") final Long positionId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(positionService.deletePosition(getUser(), positionId));
            }
        });
    }

    @POST
    public Response addPosition(final Position position) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // position.folioId is read inside the Callable, so a missing body fails there with
                // a NullPointerException rather than before response runs.
                return createResponse(positionService.addPosition(getUser(), getFolio(position.folioId), position));
            }
        });
    }

    @PUT
    public Response updatePosition(final Position position) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // The update goes through createPositionResponse, so the updated Position comes
                // back wrapped as a PositionResult.
                return createPositionResponse(positionService.updatePosition(getUser(), getFolio(position.folioId), position));
            }
        });
    }

    /**
     * Worked hours here and billable hours below share the WorkedHours body type but go to
     * different service calls: this one goes to addWorkedHoursToTeamMember, the other to
     * addBillableHoursToConsultingRevenue.
     */
    @Path("{positionId}/workedHours")
    @POST
    public Response addWorkedHours(@PathParam("positionId") final Long positionId, final WorkedHours workedHours) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(positionService.addWorkedHoursToTeamMember(getUser(), positionId, workedHours));
            }
        });
    }

    @Path("{positionId}/billableHours")
    @POST
    public Response addBillableHours(@PathParam("positionId") final Long positionId, final WorkedHours billableHours) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(positionService.addBillableHoursToConsultingRevenue(getUser(), positionId, billableHours));
            }
        });
    }

    @Path("{positionId}/rate")
    @POST
    public Response addRate(@PathParam("positionId") final Long positionId, final Rate rate) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(positionService.addRateToTeamPosition(getUser(), positionId, rate));
            }
        });
    }

    @Path("{positionId}/allocation")
    @POST
    public Response addAllocation(@PathParam("positionId") final Long positionId, final Allocation allocation) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(positionService.addAllocationToTeamPosition(getUser(), positionId, allocation));
            }
        });
    }

    @GET
    @Path("{positionId}")
    public Response getPosition(@PathParam("positionId") final Long positionId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // Like update, a read returns the position wrapped in a PositionResult instead of
                // going through createResponse.
                return createPositionResponse(positionService.getPosition(getUser(), positionId));
            }
        });
    }

    @GET
    @Path("{positionId}/payments")
    public Response getPositionPayments(@PathParam("positionId") final Long positionId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(positionService.getPositionPayments(getUser(), positionId));
            }
        });
    }

    /**
     * A valid outcome produces 200 with the PositionResult body and NO_CACHE cache control; an
     * invalid one goes to createErrorResponse. This order means get() is only read after isValid
     * has passed.
     */
    private Response createPositionResponse(ServiceOutcome<Position> positionOutcome) {
        if(positionOutcome.isValid()) {
            return Response.ok(new PositionResult(positionOutcome)).cacheControl(NO_CACHE).build();
        } else {
            return createErrorResponse(positionOutcome);
        }
    }

    /**
     * The class is public and static so it can serve as the response entity, and its
     * package-private constructor is used by createPositionResponse.
     */
    public static class PositionResult extends ResultEntry<Position> {

        PositionResult(ServiceOutcome<Position> outcome) {
            // Stores the outcome's Position as the success payload of the ResultEntry.
            setSuccess(outcome.get());
        }

    }
}
