/*
 * Serves four JSON GET endpoints that return portfolio reports for gadgets: forecast, earned
 * value, profitability and budget versus actual. Each handler takes the same path: get the current
 * user, load the portfolio through the portfolio service for that user, and return an error
 * response built from the outcome if it is invalid. Otherwise it builds a parameter entry from the
 * portfolio and the raw query strings, passes it to the matching report service, and wraps the
 * result with createResponse. The report services are injected through the constructor; the user,
 * folio, portfolio and date services go to the base class. Unlike the forecast resource, these
 * handlers call the services directly rather than through a Callable, and none is marked
 * AnonymousAllowed.
 */
package com.pridedor.folio.web.rest.portfolio.gadget;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.portfolio.Portfolio;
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

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/gadget/portfolio")
@Consumes({ MediaType.APPLICATION_JSON})
@Produces({ MediaType.APPLICATION_JSON})
public class GadgetPortfolioReportResource extends AbstractFolioResource {

    // Set once in the constructor. Each report service is used by exactly one endpoint below.
    private final ForecastReportService forecastReportService;
    private final EarnedValueReportService earnedValueReportService;
    private final ProfitabilityReportService profitabilityReportService;
    private final BudgetVsActualReportService budgetVsActualReportService;

    public GadgetPortfolioReportResource(FolioUserService folioUserService,
                                         FolioService folioService,
                                         PortfolioService portfolioService,
                                         DateFormattingService datePickerHelper,
                                         ForecastReportService forecastReportService,
                                         EarnedValueReportService earnedValueReportService,
                                         ProfitabilityReportService profitabilityReportService,
                                         BudgetVsActualReportService budgetVsActualReportService) {
        // The base class keeps these four shared services and exposes them through getters such as
        // getPortfolioService and getDatePickerHelper.
        super(folioUserService,folioService,portfolioService,datePickerHelper);
        this.forecastReportService = forecastReportService;
        this.earnedValueReportService = earnedValueReportService;
        this.profitabilityReportService = profitabilityReportService;
        this.budgetVsActualReportService = budgetVsActualReportService;
    }

    // Takes only costsOrRevenue, passed as the raw query string, which is null when absent.
    // Turning it into report parameters is left to ForecastReportGadgetParametersEntry.build.
    @GET
    @Path("/{id}/report/forecast")
    public Response getForecastReport(
            @PathParam("id") Long portfolioId,
            @QueryParam("costsOrRevenue") String costsOrRevenue) {
        FolioUser user = getUser();

        // The portfolio is loaded before any parameters are built because every build method needs
        // the Portfolio object, not just its id.
        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolioService().getPortfolio(user, portfolioId);
        // On an invalid outcome no report service is called; the error response is built from the
        // outcome itself.
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        Portfolio portfolio = portfolioServiceOutcome.get();

        return createResponse(
                forecastReportService.getReport(
                        user,
                        portfolio,
                        ForecastReportGadgetParametersEntry.build(
                                portfolio,
                                costsOrRevenue
                        )
                )
        );
    }

    // Adds from, frequency and chartDisplay to costsOrRevenue. All arrive as plain strings that
    // may be null, and the builder converts them together with the date formatting service.
    @GET
    @Path("/{id}/report/earnedvalue")
    public Response getEarnedValueReport(
            @PathParam("id") Long portfolioId,
            @QueryParam("costsOrRevenue") String costsOrRevenue,
            @QueryParam("from") String from,
            @QueryParam("frequency") String frequency,
            @QueryParam("chartDisplay") String chartDisplay) {

        FolioUser user = getUser();

        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolioService().getPortfolio(user, portfolioId);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        Portfolio portfolio = portfolioServiceOutcome.get();

        // The date formatting service is passed to the builder alongside the from string, so
        // converting from happens in the builder, not in this resource.
        return createResponse(
                earnedValueReportService.getReport(
                        user,
                        portfolio,
                        EarnedValueReportGadgetParametersEntry.build(
                                portfolio,
                                costsOrRevenue,
                                from,
                                frequency,
                                chartDisplay,
                                getDatePickerHelper()
                        )
                )
        );
    }

    // Takes the same query parameters as the earned value report and builds them the same way.
    // Only the entry class and the report service differ.
    @GET
    @Path("/{id}/report/profitability")
    public Response getProfitabilityReport(
            @PathParam("id") Long portfolioId,
            @QueryParam("costsOrRevenue") String costsOrRevenue,
            @QueryParam("from") String from,
            @QueryParam("frequency") String frequency,
            @QueryParam("chartDisplay") String chartDisplay) {
        FolioUser user = getUser();

        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolioService().getPortfolio(user, portfolioId);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        Portfolio portfolio = portfolioServiceOutcome.get();

        return createResponse(
                profitabilityReportService.getReport(
                        user,
                        portfolio,
                        ProfitabilityReportGadgetParametersEntry.build(
                                portfolio,
                                costsOrRevenue,
                                from,
                                frequency,
                                chartDisplay,
                                getDatePickerHelper()
                        )
                )
        );
    }

    // Takes only costsOrRevenue and from, with no frequency or chart display.
    @GET
    @Path("/{id}/report/bva")
    public Response getBudgetVsActualReport(
            @PathParam("id") Long portfolioId,
            @QueryParam("costsOrRevenue") String costsOrRevenue,
            @QueryParam("from") String from) {
        FolioUser user = getUser();

        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolioService().getPortfolio(user, portfolioId);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        Portfolio portfolio = portfolioServiceOutcome.get();

        // This endpoint calls getGadgetReport, whereas the other three call getReport.
        return createResponse(
                budgetVsActualReportService.getGadgetReport(
                        user,
                        portfolio,
                        BudgetVsActualReportGadgetParamEntry.build(
                                portfolio,
                                costsOrRevenue,
                                from,
                                getDatePickerHelper()
                        )
                )
        );
    }
}
