/*
 * Exposes a JSON GET endpoint that returns a portfolio's forecast for either costs or revenue,
 * chosen by a path segment. The handler does not compute the result inline: it wraps the service
 * call in a Callable and hands that to the inherited response helper. Inside the callable the
 * current user, the portfolio id, the parsed cost-or-revenue value and a select-all expenditure
 * selection go to the portfolio service, and its result goes through createResponse.
 */
package com.pridedor.folio.web.rest.portfolio.forecast;

import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.expense.ExpenditureSelection;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;

import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/forecast/portfolio")
@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON})
public class ForecastResource extends AbstractFolioResource {

    public ForecastResource(
            FolioUserService folioUserService,
            FolioService folioService,
            PortfolioService portfolioService,
            DateFormattingService datePickerHelper) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
    }

    // AnonymousAllowed lets this endpoint be reached without a login, so the user passed to the
    // service is whatever getUser returns for that request.
    @GET
    @Path("{portfolioId}/{costOrRevenue}")
    @AnonymousAllowed
    public Response getForecast(
            @PathParam("portfolioId") final Long portfolioId,
            @PathParam("costOrRevenue") final String costOrRevenue
    ) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // The path string is parsed by CostOrRevenue.fromString inside the callable, so
                // any parse failure happens within the work handed to response. No selection is
                // read from the request; selectAll is always used.
                return createResponse(
                        getPortfolioService().getForecast(
                                getUser(),
                                portfolioId,
                                CostOrRevenue.fromString(costOrRevenue),
                                ExpenditureSelection.selectAll()
                        )
                );
            }
        });
    }
}
