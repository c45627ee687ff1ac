/*
 * REST endpoints under /comment that render, list, count, add, update and delete comments on
 * either a folio or a portfolio, reading and writing JSON. Each action has a folio form and a
 * portfolio form. Both call the same CommentService method with the current user, the resolved
 * owner and the request data, then wrap the result with createResponse. Folio forms resolve the
 * folio through getFolio, and all but update run inside a Callable passed to the inherited
 * response method. Portfolio forms first call getPortfolio, return createErrorResponse when its
 * ServiceOutcome is invalid, and then call the service directly.
 */
package com.pridedor.folio.web.rest.folio.comment;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.service.api.CommentService;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/comment")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class CommentResource extends AbstractFolioResource {

    /**
     * The only service used for comment work; the inherited helpers supply the user, folio and
     * portfolio.
     */
    private CommentService commentService;

    /**
     * Hands the four shared services to AbstractFolioResource and keeps only CommentService for
     * itself.
     */
    public CommentResource(final FolioUserService folioUserService, final FolioService folioService, final PortfolioService portfolioService, final DateFormattingService datePickerHelper, final CommentService commentService) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);

        this.commentService = commentService;
    }

    @POST
    @Path("/render/folio/{folioId}")
    public Response renderWiki(@PathParam("folioId") final Long folioId, final CommentEntry commentEntry) {
        // Passes the posted CommentEntry to renderWiki with the folio as context, inside
        // response() so the folio lookup runs there too.
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(commentService.renderWiki(getUser(), getFolio(folioId), commentEntry));
            }
        });
    }

    @POST
    @Path("/render/portfolio/{portfolioId}")
    public Response renderPortfolioWiki(@PathParam("portfolioId") final Long portfolioId, final CommentEntry commentEntry) {
        // Resolved outside response(), so an invalid portfolio returns an error before any service
        // call, and this method never goes through response().
        final ServiceOutcome<Portfolio> portfolioServiceOutcome = this.getPortfolio(portfolioId);
        if(!portfolioServiceOutcome.isValid()){
            return createErrorResponse(portfolioServiceOutcome);
        }
        Portfolio portfolio = portfolioServiceOutcome.getReturnedValue();
        return createResponse(commentService.renderWiki(getUser(), portfolio, commentEntry));
    }

    @GET
    @Path("/list/folio/{folioId}/{commentType}")
    public Response getAllComments(@PathParam("folioId") final Long folioId, @PathParam("commentType") final String commentType) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // commentType is passed on as the raw path string; this method does no parsing or
                // validation of it.
                return createResponse(commentService.getAllComments(getUser(), getFolio(folioId), commentType));
            }
        });
    }

    @GET
    @Path("/list/portfolio/{portfolioId}/{commentType}")
    public Response getAllPortfolioComments(@PathParam("portfolioId") final Long portfolioId, @PathParam("commentType") final String commentType) {
        // Same portfolio guard as the render endpoint: an invalid outcome short-circuits with
        // createErrorResponse.
        final ServiceOutcome<Portfolio> portfolioServiceOutcome = this.getPortfolio(portfolioId);
        if(!portfolioServiceOutcome.isValid()){
            return createErrorResponse(portfolioServiceOutcome);
        }
        Portfolio portfolio = portfolioServiceOutcome.getReturnedValue();
        return createResponse(commentService.getAllComments(getUser(), portfolio, commentType));
    }

    @GET
    @Path("/count/folio/{folioId}/{commentType}")
    public Response countComments(@PathParam("folioId") final Long folioId, @PathParam("commentType") final String commentType) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // Counts through the service rather than by listing here, with the same raw
                // commentType string.
                return createResponse(commentService.countComments(getUser(), getFolio(folioId), commentType));
            }
        });
    }

    @GET
    @Path("/count/portfolio/{portfolioId}/{commentType}")
    public Response countPortfolioComments(@PathParam("portfolioId") final Long portfolioId, @PathParam("commentType") final String commentType) {
        final ServiceOutcome<Portfolio> portfolioServiceOutcome = this.getPortfolio(portfolioId);
        if(!portfolioServiceOutcome.isValid()){
            return createErrorResponse(portfolioServiceOutcome);
        }
        Portfolio portfolio = portfolioServiceOutcome.getReturnedValue();
        return createResponse(commentService.countComments(getUser(), portfolio, commentType));
    }

    @POST
    @Path("/folio/{folioId}")
    public Response addComment(@PathParam("folioId") final Long folioId, final CommentEntry commentEntry) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // The folio passed to the service comes from the path; the whole body, including
                // any componentId, is passed alongside it unchanged.
                return createResponse(commentService.addComment(getUser(), getFolio(folioId), commentEntry));
            }
        });
    }

    @POST
    @Path("/portfolio/{portfolioId}")
    public Response addPortfolioComment(@PathParam("portfolioId") final Long portfolioId, final CommentEntry commentEntry) {
        final ServiceOutcome<Portfolio> portfolioServiceOutcome = this.getPortfolio(portfolioId);
        if(!portfolioServiceOutcome.isValid()){
            return createErrorResponse(portfolioServiceOutcome);
        }
        Portfolio portfolio = portfolioServiceOutcome.getReturnedValue();
        return createResponse(commentService.addComment(getUser(), portfolio, commentEntry));
    }

    @PUT
    @Path("/folio/{folioId}")
    public Response updateComment(@PathParam("folioId") final Long folioId, final CommentEntry commentEntry) {

        // Unlike the other folio handlers, this calls the service directly rather than through
        // response(), so the getFolio lookup and the update run without it.
        return createResponse(commentService.updateComment(getUser(), getFolio(folioId), commentEntry));
    }

    @PUT
    @Path("/portfolio/{portfolioId}")
    public Response updatePortfolioComment(@PathParam("portfolioId") final Long portfolioId, final CommentEntry commentEntry) {

        // Portfolio updates use the same guard, so an invalid portfolio outcome never reaches
        // updateComment.
        final ServiceOutcome<Portfolio> portfolioServiceOutcome = this.getPortfolio(portfolioId);
        if(!portfolioServiceOutcome.isValid()){
            return createErrorResponse(portfolioServiceOutcome);
        }
        Portfolio portfolio = portfolioServiceOutcome.getReturnedValue();
        return createResponse(commentService.updateComment(getUser(), portfolio, commentEntry));
    }

    @DELETE
    @Path("/folio/{folioId}/{commentId}")
    public Response deleteComment(@PathParam("folioId") final Long folioId, @PathParam("commentId") final Long commentId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // Only the comment id travels in the path; the folio scopes the service call.
                return createResponse(commentService.deleteComment(getUser(), getFolio(folioId), commentId));
            }
        });

    }

    @DELETE
    @Path("/portfolio/{portfolioId}/{commentId}")
    public Response deletePortfolioComment(@PathParam("portfolioId") final Long portfolioId, @PathParam("commentId") final Long commentId) {
        // The guard runs before deletion, so commentId is never passed to the service when the
        // portfolio outcome is invalid.
        final ServiceOutcome<Portfolio> portfolioServiceOutcome = this.getPortfolio(portfolioId);
        if(!portfolioServiceOutcome.isValid()){
            return createErrorResponse(portfolioServiceOutcome);
        }
        Portfolio portfolio = portfolioServiceOutcome.getReturnedValue();
        return createResponse(commentService.deleteComment(getUser(), portfolio, commentId));
    }

}
