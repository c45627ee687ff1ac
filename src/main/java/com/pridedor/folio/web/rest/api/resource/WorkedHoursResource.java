/*
 * Lets JSON clients delete or update a single worked-hours entry by id under /api/workedHours.
 * Each handler builds a Callable for the inherited response helper. Inside it, getUser resolves
 * the caller, ApiWorkedHoursService makes the change, and createResponse turns the result into the
 * reply. New entries are added through POST /api/position/{positionId}/workedHours or
 * billableHours, both of which take the same WorkedHours body.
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
import javax.ws.rs.core.Response;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

@Path("/api/workedHours")
@Consumes(APPLICATION_JSON)
@Produces(APPLICATION_JSON)
public class WorkedHoursResource extends AbstractFolioResource {

    private ApiWorkedHoursService workedHoursService;

    public WorkedHoursResource(FolioUserService folioUserService, FolioService folioService, PortfolioService portfolioService,
                        DateFormattingService datePickerHelper, ApiWorkedHoursService workedHoursService) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
        this.workedHoursService = workedHoursService;
    }

    @DELETE
    @Path("{workedHoursId}")
    public Response deleteWorkedHours(@PathParam("workedHoursId") final Long workedHoursId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(workedHoursService.deleteWorkedHours(getUser(), workedHoursId));
            }
        });
    }

    @PUT
    @Path("{workedHoursId}")
    public Response updateWorkedHours(@PathParam("workedHoursId") final Long workedHoursId, final WorkedHours workedHours) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(workedHoursService.updateWorkedHours(getUser(), workedHoursId, workedHours));
            }
        });
    }
}
