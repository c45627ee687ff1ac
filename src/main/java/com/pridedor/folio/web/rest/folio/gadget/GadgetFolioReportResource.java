/*
 * Serves four folio report endpoints for dashboard gadgets: forecast, earned value, profitability
 * and budget versus actual. Each method runs inside a Callable handed to the inherited response
 * helper, and each follows the same order. It resolves the current user, loads the folio for that
 * user through FolioService, and returns an error response if the outcome is invalid. Otherwise it
 * builds a parameter entry from the query strings and passes user, folio and parameters to the
 * matching report service. The services are injected in the constructor and only read afterwards.
 */
package com.pridedor.folio.web.rest.folio.gadget;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.service.api.report.BudgetVsActualReportService;
import com.pridedor.folio.service.api.report.EarnedValueReportService;
import com.pridedor.folio.service.api.report.ForecastReportService;
import com.pridedor.folio.service.api.report.ProfitabilityReportService;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;
import com.pridedor.folio.web.rest.folio.report.bva.BudgetVsActualReportGadgetParamEntry;
import com.pridedor.folio.web.rest.folio.report.earnedvalue.EarnedValueReportGadgetParametersEntry;
import com.pridedor.folio.web.rest.folio.report.forecast.ForecastReportGadgetParametersEntry;
import com.pridedor.folio.web.rest.folio.report.profitability.ProfitabilityReportGadgetParametersEntry;

import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/gadget/folio")
@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON })
public class GadgetFolioReportResource extends AbstractFolioResource {

	// One report service per endpoint, all four final and assigned only in the constructor.
	private final ForecastReportService forecaseReportService;
	private final EarnedValueReportService earnedValueReportService;
	private final ProfitabilityReportService profitabilityReportService;
	private final BudgetVsActualReportService budgetVsActualReportService;

	public GadgetFolioReportResource(
            final FolioUserService folioUserService,
            final FolioService folioService,
            final PortfolioService portfolioService,
            final DateFormattingService datePickerHelper,
            final ForecastReportService forecastReportService,
            final EarnedValueReportService earnedValueReportService,
            final ProfitabilityReportService profitabilityReportService,
            final BudgetVsActualReportService budgetVsActualReportService) {
        // The shared services go to AbstractFolioResource, whose inherited getUser,
        // getFolioService and getDatePickerHelper are used below.
        super(folioUserService, folioService, portfolioService, datePickerHelper);

        forecaseReportService = forecastReportService;
        this.earnedValueReportService = earnedValueReportService;
        this.profitabilityReportService = profitabilityReportService;
        this.budgetVsActualReportService = budgetVsActualReportService;
    }

	// Unlike the forecast endpoints, none of these four methods is marked @AnonymousAllowed, so
	// the REST layer's default authentication applies.
	@GET
    @Path("/{id}/report/forecast")
    public Response getForecastReport(@PathParam("id") final Long folioId,
                                      @QueryParam("costsOrRevenue") final String costsOrRevenue) {

        return response(new Callable<Response>() {
            @Override
            public Response call() {
                FolioUser user = getUser();
                ServiceOutcome<Folio> folioServiceOutcome = getFolioService().getFolio(user, folioId);
                // An invalid outcome is turned into an error response before any report service is
                // called, so the services only get a folio taken from a valid outcome.
                if (!folioServiceOutcome.isValid()) {
                    return createErrorResponse(folioServiceOutcome);
                }

                Folio folio = folioServiceOutcome.get();

                // Only costsOrRevenue is read for this report, and
                // ForecastReportGadgetParametersEntry.build turns it into the service's parameter
                // object.
                return createResponse(forecaseReportService.getReport(user, folio,
                        ForecastReportGadgetParametersEntry.build(costsOrRevenue)));
            }
        });
    }

    @GET
    @Path("/{id}/report/earnedvalue")
    public Response getEarnedValueReport(@PathParam("id") final Long folioId,
                                         @QueryParam("costsOrRevenue") final String costsOrRevenue,
                                         @QueryParam("from") final String from,
                                         @QueryParam("frequency") final String frequency,
                                         @QueryParam("chartDisplay") final String chartDisplay) {

        return response(new Callable<Response>() {
            @Override
            public Response call() {
                FolioUser user = getUser();
                ServiceOutcome<Folio> folioServiceOutcome = getFolioService().getFolio(user, folioId);
                if (!folioServiceOutcome.isValid()) {
                    return createErrorResponse(folioServiceOutcome);
                }

                Folio folio = folioServiceOutcome.get();

                // The date formatting service from the constructor goes to build along with the
                // four strings, passed in the order costsOrRevenue, from, frequency, chartDisplay.
                return createResponse(earnedValueReportService.getReport(user, folio,
                        EarnedValueReportGadgetParametersEntry.build(costsOrRevenue, from, frequency, chartDisplay, getDatePickerHelper())));
            }
        });
    }

    @GET
    @Path("/{id}/report/profitability")
    public Response getProfitabilityReport(@PathParam("id") final Long folioId,
                                           @QueryParam("costsOrRevenue") final String costsOrRevenue,
                                           @QueryParam("from") final String from,
                                           @QueryParam("frequency") final String frequency,
                                           @QueryParam("chartDisplay") final String chartDisplay) {

        return response(new Callable<Response>() {
            @Override
            public Response call() {
                FolioUser user = getUser();
                ServiceOutcome<Folio> folioServiceOutcome = getFolioService().getFolio(user, folioId);
                if (!folioServiceOutcome.isValid()) {
                    return createErrorResponse(folioServiceOutcome);
                }

                Folio folio = folioServiceOutcome.get();

                // Same parameters and order as the earned value report; only the parameter entry
                // class and the service differ.
                return createResponse(profitabilityReportService.getReport(user, folio,
                        ProfitabilityReportGadgetParametersEntry.build(costsOrRevenue, from, frequency, chartDisplay, getDatePickerHelper())));
            }
        });
    }

    @GET
    @Path("/{id}/report/bva")
    public Response getBudgetVsActualReport(@PathParam("id") final Long folioId,
                                            @QueryParam("costsOrRevenue") final String costsOrRevenue,
                                            @QueryParam("from") final String from) {

        return response(new Callable<Response>() {
            @Override
            public Response call() {
                // As in the other methods, getUser is called once, and that same user both loads
                // the folio and requests the report.
                FolioUser user = getUser();
                ServiceOutcome<Folio> folioServiceOutcome = getFolioService().getFolio(user, folioId);
                if (!folioServiceOutcome.isValid()) {
                    return createErrorResponse(folioServiceOutcome);
                }

                Folio folio = folioServiceOutcome.get();

                // Unlike the other three, this calls getGadgetReport rather than getReport. Its
                // parameters take only costsOrRevenue and from, plus the date formatting service.
                return createResponse(budgetVsActualReportService.getGadgetReport(user, folio,
                        BudgetVsActualReportGadgetParamEntry.build(costsOrRevenue, from, getDatePickerHelper())));

            }
        });
      }
}
