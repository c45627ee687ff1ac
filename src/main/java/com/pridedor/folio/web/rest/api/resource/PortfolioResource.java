/*
 * Offers read-only JSON access to portfolios at /api/portfolio: a list for the calling user and a
 * single portfolio by id. Both handlers defer into a Callable given to the inherited response
 * helper, resolve the user via getUser, and pass the ApiPortfolioService result to createResponse.
 * Unlike the other resources, this one takes the API service first in its constructor and holds it
 * in a public field.
 */
package com.pridedor.folio.web.rest.api.resource;

import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.web.rest.api.service.ApiPortfolioService;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;

import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

@Path("/api/portfolio")
@Consumes(APPLICATION_JSON)
@Produces(APPLICATION_JSON)
public class PortfolioResource extends AbstractFolioResource {

    public ApiPortfolioService apiPortfolioService;

    public PortfolioResource(ApiPortfolioService apiPortfolioService, FolioUserService folioUserService, FolioService folioService, PortfolioService portfolioService, DateFormattingService datePickerHelper) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
        this.apiPortfolioService = apiPortfolioService;
    }

    @GET
    public Response getFolios() {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                return createResponse(apiPortfolioService.getPortfolios(user));
            }
        });
    }

    @GET
    @Path("{portfolioId}")
    public Response getFolioSummary(@PathParam("portfolioId") final Long portfolioId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                return createResponse(apiPortfolioService.getPortfolio(user, portfolioId));
            }
        });
    }

}
