/*
 * Exposes deleting, updating, creating and listing baselines over REST under /baseline. Each
 * endpoint wraps its work in a Callable handed to the inherited response method. Inside that
 * Callable it passes the current user to BaselineService and turns the outcome into a reply with
 * createResponse. Folio-scoped calls first resolve the folio from its id through getFolio.
 */
package com.pridedor.folio.web.rest.folio;

import com.pridedor.folio.service.api.BaselineService;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;

import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/baseline")
@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON })
public class BaselineResource extends AbstractFolioResource {

    private BaselineService baselineService;

    public BaselineResource(final FolioUserService folioUserService, final FolioService folioService,
                            final PortfolioService portfolioService, final DateFormattingService datePickerHelper,
                            final BaselineService baselineService) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
        this.baselineService = baselineService;
    }

    // Delete and update key on the baseline id from the path, while create and list key on the
    // folio id.
    @DELETE
    @Path("{baselineId}")
    public Response deleteBaseline(@PathParam("baselineId") final Long baselineId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(baselineService.deleteBaseline(getUser(), baselineId));
            }
        });
    }

    @PUT
    @Path("{baselineId}")
    public Response updateBaseline(@PathParam("baselineId") final Long baselineId, final BaselineEntry baseline) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(baselineService.updateBaseline(getUser(), baselineId, baseline));
            }
        });
    }

    // POST and GET share the path {folioId}/{mode} and are told apart only by HTTP method. The
    // mode text is passed to the service unchanged.
    @POST
    @Path("{folioId}/{mode}")
    public Response setBaseline(@PathParam("folioId") final Long folioId, @PathParam("mode") final String mode,
                                final BaselineEntry baseline) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(baselineService.setBaseline(getUser(), getFolio(folioId), mode, baseline));
            }
        });
    }

    @GET
    @Path("{folioId}/{mode}")
    public Response getBaselines(@PathParam("folioId") final Long folioId, @PathParam("mode") final String mode) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(baselineService.getBaselines(getUser(), getFolio(folioId), mode));
            }
        });
    }
}
