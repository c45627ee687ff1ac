/*
 * Lets JSON clients delete or replace a single rate by id under /api/rate. Both handlers defer
 * into a Callable passed to the inherited response helper and resolve the caller with getUser.
 * They hand the id, plus the body for updates, to ApiRateService and convert the result with
 * createResponse. Adding a rate goes through POST /api/position/{positionId}/rate instead.
 */
package com.pridedor.folio.web.rest.api.resource;

import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.web.rest.api.model.Rate;
import com.pridedor.folio.web.rest.api.service.ApiRateService;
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

@Path("/api/rate")
@Consumes(APPLICATION_JSON)
@Produces(APPLICATION_JSON)
public class RateResource extends AbstractFolioResource {

    private ApiRateService rateService;

    public RateResource(FolioUserService folioUserService, FolioService folioService, PortfolioService portfolioService,
                        DateFormattingService datePickerHelper, ApiRateService rateService) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
        this.rateService = rateService;
    }

    @DELETE
    @Path("{rateId}")
    public Response deleteRate(@PathParam("rateId") final Long rateId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // No lookup happens here; the path id goes straight to deleteRate together with
                // the current user.
                return createResponse(rateService.deleteRate(getUser(), rateId));
            }
        });
    }

    @PUT
    @Path("{rateId}")
    public Response updateRate(@PathParam("rateId") final Long rateId, final Rate rate) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(rateService.updateRate(getUser(), rateId, rate));
            }
        });
    }


}
