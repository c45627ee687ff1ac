/*
 * Exposes external-team operations on a folio as JSON endpoints under /externalteam. Each handler
 * resolves the folio from its path id, pairs it with the current user, and runs inside a Callable
 * that is passed to the inherited response helper. Read endpoints call the external-team service
 * and wrap its result as a success response. Linking, updating and unlinking go to the folio
 * service, whose result is turned into a response by createResponse. Only the list and team-count
 * reads are marked as allowed for anonymous callers.
 */
package com.pridedor.folio.web.rest.folio.team;

import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.ExternalTeamService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;

import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/externalteam")
@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON})
public class ExternalTeamResource extends AbstractFolioResource {

    // Used only by the read endpoints. The write endpoints go through the inherited folio service
    // instead.
    private ExternalTeamService externalTeamService;

    public ExternalTeamResource(FolioUserService folioUserService, FolioService folioService, PortfolioService portfolioService, DateFormattingService datePickerHelper, ExternalTeamService externalTeamService) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
        this.externalTeamService = externalTeamService;
    }

    @GET
    @Path("/list/{folioId}")
    @AnonymousAllowed
    public Response getExternalTeams(@PathParam("folioId") final Long folioId) {
        return response(new Callable<Response>() {
            public Response call() throws Exception {
                return createSuccessResponse(externalTeamService.getExternalTeams(getUser(), getFolio(folioId)));
            }
        });
    }

    // The position id is passed to the service as given, next to the resolved folio.
    @GET
    @Path("{folioId}/member/{positionId}/options")
    public Response getLinkedTeamsOfMember(@PathParam("folioId") final Long folioId, @PathParam("positionId") final Long positionId) {
        return response(new Callable<Response>() {
            public Response call() throws Exception {
                return createSuccessResponse(externalTeamService.getLinkedTeamsOfMember(getUser(), getFolio(folioId), positionId));
            }
        });
    }

    @POST
    @Path("/tempo/link/{folioId}")
    public Response link(@PathParam("folioId") final Long folioId, final ExternalTeamEntry request) {
        return response(new Callable<Response>() {
            public Response call() throws Exception {
                return createResponse(getFolioService().linkTeam(getUser(), getFolio(folioId), request));
            }
        });
    }

    @POST
    @Path("/tempo/update/{folioId}")
    public Response updateAssociatedTeam(@PathParam("folioId") final Long folioId, final ExternalTeamEntry request) {
        return response(new Callable<Response>() {
            public Response call() throws Exception {
                return createResponse(getFolioService().updateAssociatedTeam(getUser(), getFolio(folioId), request));
            }
        });
    }

    @DELETE
    @Path("/tempo/unlink/{folioId}/{externalTeamId}")
    public Response unLink(@PathParam("folioId") final Long folioId, @PathParam("externalTeamId") final Long externalTeamId) {
        return response(new Callable<Response>() {
            public Response call() throws Exception {
                return createResponse(getFolioService().unLinkTeam(getUser(), getFolio(folioId), externalTeamId));
            }
        });
    }

    @GET
    @Path("/teams/{folioId}/{positionId}")
    @AnonymousAllowed
    public Response getTeamCount(@PathParam("folioId") final Long folioId, @PathParam("positionId") final Long positionId) {
        return response(new Callable<Response>() {
            public Response call() throws Exception {
                return createSuccessResponse(externalTeamService.getTeamCount(getUser(), getFolio(folioId), positionId));
            }
        });
    }
}
