/*
 * Exposes forecast data as JSON over four endpoints, each wrapping its work in a Callable handed
 * to the inherited response helper. Every call resolves the current user and the folio through the
 * base class, asks BudgetService for the data and passes the result to createResponse. The plain
 * and prediction forecasts differ only in asking for costs or revenues. The baseline endpoint
 * picks a collection type from the path, and the simulator takes its folio and end date from a
 * posted body.
 */
package com.pridedor.folio.web.rest.folio.forecast;

import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.ExpenditureSelection;
import com.pridedor.folio.service.api.BudgetService;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;

import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.joda.time.LocalDate;

@Path("/forecast")
@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON})
public class ForecastResource extends AbstractFolioResource {

    // Set once in the constructor and used by every endpoint.
    private BudgetService budgetService;

    public ForecastResource(FolioUserService folioUserService,
                            FolioService folioService, PortfolioService portfolioService,
                            DateFormattingService datePickerHelper, BudgetService budgetService) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
        this.budgetService = budgetService;
    }

    // Marked @AnonymousAllowed, so requests without a logged-in user reach this method too;
    // getUser then supplies whatever the base class resolves for them.
    @GET
    @Path("{folioId}")
    @AnonymousAllowed
    public Response getForecast(@PathParam("folioId") final Long folioId) {

        // Costs over all expenditures; getPrediction makes the same call with REVENUES.
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(budgetService.getForecast(getUser(), getFolio(folioId),
                        CostOrRevenue.COSTS, ExpenditureSelection.selectAll()));
            }
        });
    }

    @GET
    @Path("/{folioId}/prediction")
    @AnonymousAllowed
    public Response getPrediction(@PathParam("folioId") final Long folioId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(budgetService.getForecast(getUser(), getFolio(folioId),
                        CostOrRevenue.REVENUES, ExpenditureSelection.selectAll()));
            }
        });


    }

    @GET
    @Path("{folioId}/baseline/{baselineId}/{expenditureCollectionType}")
    @AnonymousAllowed
    public Response getBaselineValueOverTime(@PathParam("folioId") final Long folioId,
                                                           @PathParam("baselineId") final Long baselineId,
                                                           @PathParam("expenditureCollectionType") final String expenditureCollectionType) {

        return response(new Callable<Response>() {

            @Override
            public Response call() throws Exception {
                // The path segment is upper-cased before Enum.valueOf, so the lookup ignores case.
                // A name matching no constant makes valueOf throw IllegalArgumentException inside
                // the callable.
                return createResponse(
                        budgetService.getValueOverTime(getUser(), getFolio(folioId),
                                ExpenditureCollectionType.valueOf(expenditureCollectionType.toUpperCase()), baselineId));
            }
        });
    }

    @POST
    @Path("/simulator")
    @AnonymousAllowed
    public Response getSimulatorInfo(final SimulatorEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(
                        budgetService.getForecastSimulation(getUser(), getFolio(request.folioId),
                                new LocalDate(request.endDateMillis)));
            }
        });
    }
}
