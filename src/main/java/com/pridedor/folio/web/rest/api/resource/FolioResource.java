/*
 * Exposes folio data as JSON under /api/folio: it lists and creates folios, returns one folio's
 * summary, returns its expenditures, team, custom fields and baselines, and updates a custom field
 * value. Every handler builds a Callable and hands it to the inherited response helper, so the
 * work runs inside that wrapper rather than directly in the request method. Each Callable first
 * resolves the caller with getUser. For sub-resources it then turns the path id into a domain
 * folio with the inherited getFolio. Finally it calls the ApiFolioService and passes the result to
 * createResponse.
 */
package com.pridedor.folio.web.rest.api.resource;

import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.web.rest.api.model.CustomFieldValue;
import com.pridedor.folio.web.rest.api.model.Folio;
import com.pridedor.folio.web.rest.api.service.ApiFolioService;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;

import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

@Path("/api/folio")
@Consumes(APPLICATION_JSON)
@Produces(APPLICATION_JSON)
public class FolioResource extends AbstractFolioResource {
    /**
     * This field has the same name as the constructor's FolioService parameter but holds the
     * ApiFolioService. Inside the handlers, folioService means this field; the plain FolioService
     * only goes to the superclass.
     */
    private ApiFolioService folioService;

    /**
     * The first four arguments feed AbstractFolioResource and only the last one is kept here. The
     * FolioService type is written fully qualified, though it is also imported.
     */
    public FolioResource(FolioUserService folioUserService, com.pridedor.folio.service.api.FolioService folioService, PortfolioService portfolioService, DateFormattingService datePickerHelper, ApiFolioService apiFolioService) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
        this.folioService = apiFolioService;
    }

    @GET
    public Response getFolios() {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                return createResponse(folioService.getFolios(user));
            }
        });
    }

    @POST
    public Response createFolio(final Folio folio) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                return createResponse(folioService.create(user, folio));
            }
        });
    }

    /**
     * Unlike the sub-resource handlers below, this one sends the raw folioId straight to the
     * service without resolving it through getFolio first.
     */
    @GET
    @Path("{folioId}")
    public Response getFolioSummary(@PathParam(value = "folioId") final Long folioId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                return createResponse(folioService.getFolio(user, folioId));
            }
        });
    }

    /**
     * Absent boolean query flags arrive as false and an absent baselineId arrives as null. For
     * example, a plain GET on 7/expenditures asks for actual=false and revenue=false with no
     * baseline.
     */
    @GET
    @Path("{folioId}/expenditures")
    public Response getExpenditures(@PathParam(value = "folioId") final Long folioId,
                                    @QueryParam("baselineId") final Long baselineId,
                                    @QueryParam("actual") final boolean actual,
                                    @QueryParam("revenue") final boolean revenue) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                // The type is fully qualified because the imported Folio is the web model;
                // getFolio yields the model.Folio that the service call takes.
                com.pridedor.folio.model.Folio folio = getFolio(folioId);
                return createResponse(folioService.getExpenditures(user, folio, baselineId, actual, revenue));
            }
        });
    }

    @GET
    @Path("{folioId}/team")
    public Response getTeam(@PathParam(value = "folioId") final Long folioId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                com.pridedor.folio.model.Folio folio = getFolio(folioId);
                return createResponse(folioService.getTeam(user, folio));
            }
        });
    }

    @GET
    @Path("{folioId}/customFields")
    public Response getCustomFields(@PathParam(value = "folioId") final Long folioId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                com.pridedor.folio.model.Folio folio = getFolio(folioId);
                return createResponse(folioService.getCustomFields(user, folio));
            }
        });
    }

    @GET
    @Path("{folioId}/baselines")
    public Response getBaselines(@PathParam("folioId") final Long folioId, @QueryParam("costs") final boolean includeCostsBaselines,
                                 @QueryParam("revenues") final boolean includeRevenuesBaselines) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                com.pridedor.folio.model.Folio folio = getFolio(folioId);
                return createResponse(folioService.getBaselines(user, folio, includeCostsBaselines, includeRevenuesBaselines));
            }
        });
    }

    /**
     * The path segment is lower-case customfield, unlike the customFields GET above; the body
     * carries the value to write.
     */
    @PUT
    @Path("{folioId}/customfield/value")
    public Response updateCustomFieldValue(@PathParam("folioId") final Long folioId, final CustomFieldValue customFieldValue) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                com.pridedor.folio.model.Folio folio = getFolio(folioId);
                return createResponse(folioService.updateCustomFieldValue(user, folio, customFieldValue));
            }
        });
    }
}
