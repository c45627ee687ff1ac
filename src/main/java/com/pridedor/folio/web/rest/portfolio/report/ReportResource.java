/*
 * Serves JSON reports for a single portfolio under /portfolio/report, one endpoint per report
 * type. Most handlers follow the same path: resolve the current user, load the portfolio through
 * the portfolio service with that user, return the outcome's error response if it is invalid, and
 * otherwise pass the user, the loaded portfolio and the request body to the matching report
 * service, wrapping its outcome with createResponse. The steering committee endpoint instead
 * parses date query parameters and delegates by ID without loading the portfolio here. The
 * general-information endpoint builds its own small DTO, PortfolioReportEntry, declared at the
 * end.
 */
package com.pridedor.folio.web.rest.portfolio.report;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.service.api.report.BudgetVsActualReportService;
import com.pridedor.folio.service.api.report.EarnedValueReportService;
import com.pridedor.folio.service.api.report.ExpensesReportService;
import com.pridedor.folio.service.api.report.ForecastReportService;
import com.pridedor.folio.service.api.report.IndicesReportService;
import com.pridedor.folio.service.api.report.ProfitabilityReportService;
import com.pridedor.folio.service.api.report.WorkloadReportService;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;
import com.pridedor.folio.web.rest.folio.report.bva.BudgetVsActualReportParamEntry;
import com.pridedor.folio.web.rest.folio.report.earnedvalue.EarnedValueReportParametersEntry;
import com.pridedor.folio.web.rest.folio.report.expense.ReportParamEntry;
import com.pridedor.folio.web.rest.folio.report.forecast.ForecastReportParametersEntry;
import com.pridedor.folio.web.rest.folio.report.indices.IndicesParamEntry;
import com.pridedor.folio.web.rest.folio.report.profitability.ProfitabilityReportParametersEntry;
import com.pridedor.folio.web.rest.folio.report.workload.MemberRequest;
import com.pridedor.folio.web.rest.folio.report.workload.WorkloadParameterEntry;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.joda.time.LocalDate;

/**
 * REST for Reports
 */
@Path("/portfolio/report")
@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON})
public class ReportResource extends AbstractFolioResource {

    // Report services set once in the constructor; each one serves the endpoints of a single
    // report type, with the workload service serving three of them.
    private ExpensesReportService expensesReportService;

    private WorkloadReportService workloadReportService;

    private IndicesReportService indicesReportService;

    private BudgetVsActualReportService bvaReportService;

    private EarnedValueReportService earnedValueReportService;

    private ProfitabilityReportService profitabilityReportService;

    private ForecastReportService forecastReportService;

    // The first four dependencies go to the base resource, which supplies getUser,
    // getPortfolioService and getDatePickerHelper used by the handlers below.
    public ReportResource(FolioUserService folioUserService,
                          FolioService folioService,
                          PortfolioService portfolioService,
                          DateFormattingService datePickerHelper,
                          ExpensesReportService expensesReportService,
                          WorkloadReportService workloadReportService,
                          IndicesReportService indicesReportService,
                          BudgetVsActualReportService bvaReportService,
                          EarnedValueReportService earnedValueReportService,
                          ProfitabilityReportService profitabilityReportService,
                          ForecastReportService forecastReportService) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
        this.expensesReportService = expensesReportService;
        this.workloadReportService = workloadReportService;
        this.indicesReportService = indicesReportService;
        this.bvaReportService = bvaReportService;
        this.earnedValueReportService = earnedValueReportService;
        this.profitabilityReportService = profitabilityReportService;
        this.forecastReportService = forecastReportService;
    }

    /**
     * Get general information about single portfolio's report
     *
     * @param portfolioId ID of a portfolio for which to return general information
     * @return general information about portfolio's report
     */
    @GET
    @Path("{portfolioId}")
    @AnonymousAllowed
    public Response getReport(@PathParam("portfolioId") Long portfolioId) {
        // The lookup is checked before anything else: an invalid outcome is returned as an error
        // response, so getReturnedValue is only read from a valid outcome.
        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolioService().getPortfolio(getUser(), portfolioId);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        Portfolio portfolio = portfolioServiceOutcome.getReturnedValue();

        // Both bounds of the portfolio's period are turned into strings by the same date helper,
        // so the client receives the start and end dates in one consistent display format rather
        // than as date objects.
        Period period = portfolio.getPeriod();
        String startDate = getDatePickerHelper().parseDateToString(period.start());
        String endDate = getDatePickerHelper().parseDateToString(period.end());
        // Arguments go in start-then-end order to match the constructor; the outcome is always ok
        // because the failing case already returned above.
        return createResponse(ServiceOutcomeImpl.ok(new PortfolioReportEntry(portfolioId, portfolio.getName(), startDate, endDate)));
    }

    /**
     * Get report of Expenses under Portfolio
     *
     * @param portfolioId         Portfolio Id
     * @param reportParameterDTOs report parameters (e.g. columns to display)
     * @return report of Expenses under Portfolio
     */
    @POST
    @Path("expenses/{portfolioId}")
    @AnonymousAllowed
    public Response getExpenseReport(@PathParam("portfolioId") Long portfolioId, ReportParamEntry reportParameterDTOs) {
        // The user is resolved once and reused for both the lookup and the report call, so both
        // run under the same identity.
        FolioUser user = getUser();
        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolioService().getPortfolio(user, portfolioId);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        Portfolio portfolio = portfolioServiceOutcome.getReturnedValue();
        // The body is forwarded unchanged; what its parameters mean, such as which columns to
        // show, is decided only by the expenses service.
        return createResponse(expensesReportService.getReport(user, portfolio, reportParameterDTOs));
    }

    /**
     * Get a steering committee report
     *
     * @param portfolioId           portfolio ID for which we wish to fetch data
     * @param date                  evaluation date
     * @param referenceDateAsString optional reference date
     * @return new report
     */
    @GET
    @Path("steering/{portfolioId}")
    @AnonymousAllowed
    public Response getSteeringCommitteeReport(@PathParam("portfolioId") Long portfolioId,
                                             @QueryParam("date") String date,
                                             @QueryParam("referenceDate") String referenceDateAsString) {
        // No portfolio lookup happens here; the ID and the parsed dates go straight to the
        // portfolio service, whose outcome is wrapped as the response.
        FolioUser user = getUser();
        LocalDate evaluationDate = getDatePickerHelper().parseToDate(date);
        // The reference date is optional: when its query parameter is absent it stays null and is
        // passed on as null, whereas the evaluation date is handed to the parser whatever its
        // value.
        LocalDate referenceDate = referenceDateAsString != null ? getDatePickerHelper().parseToDate(referenceDateAsString) : null;
        return createResponse(getPortfolioService().getPortfolioSteeringCommitteeReport(user, portfolioId, evaluationDate, referenceDate));
    }

    /**
     * Get report of Workload under Portfolio
     *
     * @param reportParameterDTOs report parameters (e.g. columns to display)
     * @return report of Workload under Portfolio
     */
    @POST
    @Path("workload/{portfolioId}")
    @AnonymousAllowed
    public Response getPortfolioWorkloadReport(@PathParam("portfolioId") Long portfolioId, WorkloadParameterEntry reportParameterDTOs) {
        // Same order as the expenses report: look up, return the error response if invalid, then
        // hand the loaded portfolio and the body to the workload service.
        FolioUser user = getUser();
        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolioService().getPortfolio(user, portfolioId);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        return createResponse(workloadReportService.getReport(user, portfolioServiceOutcome.getReturnedValue(), reportParameterDTOs));
    }

    // Indices report; here the report call obtains the user through a second getUser call, while
    // the lookup uses the local user.
    @POST
    @Path("indices/{portfolioId}")
    @AnonymousAllowed
    public Response getIndicesReport(@PathParam("portfolioId") Long portfolioId, IndicesParamEntry reportParams) {
        FolioUser user = getUser();
        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolioService().getPortfolio(user, portfolioId);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        return createResponse(indicesReportService.getReport(getUser(), portfolioServiceOutcome.getReturnedValue(), reportParams));
    }


    /**
     * Returns raw data for detailed Budget and Actual report
     *
     * @param portfolioId ID of a portfolio for which we want a report
     * @return raw data needed for detailed BVA report
     */
    @POST
    @Path("bva/{portfolioId}")
    public Response getDetailedBudgetVsActualReport(@PathParam("portfolioId") Long portfolioId,
                                                    BudgetVsActualReportParamEntry reportParameters) {
        // This endpoint carries no @AnonymousAllowed, unlike most in this class, and the same
        // holds for the earned value, profitability and forecast endpoints below, so the
        // framework's default access rules apply to them.
        FolioUser user = getUser();
        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolioService().getPortfolio(user, portfolioId);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        return createResponse(bvaReportService.getReport(user, portfolioServiceOutcome.getReturnedValue(), reportParameters));
    }

    // Earned value report: lookup with the current user, early error response on an invalid
    // outcome, then delegation with the body's parameters.
    @POST
    @Path("earnedvalue/{portfolioId}")
    public Response getEarnedValueReport(@PathParam("portfolioId") Long portfolioId,
                                         EarnedValueReportParametersEntry reportParameters) {
        FolioUser user = getUser();
        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolioService().getPortfolio(user, portfolioId);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        return createResponse(earnedValueReportService.getReport(user, portfolioServiceOutcome.getReturnedValue(), reportParameters));
    }

    // Profitability report, following the same lookup-then-delegate order as the endpoints above.
    @POST
    @Path("profitability/{portfolioId}")
    public Response getProfitabilityReport(@PathParam("portfolioId") Long portfolioId,
                                           ProfitabilityReportParametersEntry reportParams) {
        FolioUser user = getUser();
        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolioService().getPortfolio(user, portfolioId);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        return createResponse(profitabilityReportService.getReport(user, portfolioServiceOutcome.getReturnedValue(), reportParams));
    }

    // Roles for the workload report; a GET with no body, so only the portfolio and user reach the
    // service.
    @GET
    @Path("workload/roles/{portfolioId}")
    @AnonymousAllowed
    public Response getPortfolioRoles(@PathParam("portfolioId") Long portfolioId) {
        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolioService().getPortfolio(getUser(), portfolioId);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        return createResponse(workloadReportService.getRoles(getUser(), portfolioServiceOutcome.getReturnedValue()));
    }


    // Members for the workload report; the portfolio lookup runs first, and the service is reached
    // only when it succeeds.
    @POST
    @Path("workload/members/{portfolioId}")
    @AnonymousAllowed
    public Response getPortfolioMembers(@PathParam("portfolioId") Long portfolioId, MemberRequest requestWithRoles) {
        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolioService().getPortfolio(getUser(), portfolioId);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        // Only the roles list from the request body is forwarded to the workload service; no other
        // field of the body is read here.
        return createResponse(workloadReportService.getMembers(getUser(), portfolioServiceOutcome.getReturnedValue(), requestWithRoles.roles));
    }

    // Forecast report; getUser is called once for the lookup and again for the report call.
    @POST
    @Path("forecast/{portfolioId}")
    public Response getForecast(@PathParam("portfolioId") Long portfolioId, ForecastReportParametersEntry reportParams) {
        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolioService().getPortfolio(getUser(), portfolioId);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        return createResponse(forecastReportService.getReport(getUser(), portfolioServiceOutcome.getReturnedValue(), reportParams));
    }

    // Response DTO for getReport, carrying the portfolio's ID, name and its period's start and end
    // dates already formatted as strings.
    @XmlRootElement
    public static class PortfolioReportEntry extends RestTemplate {
        @XmlElement
        public Long portfolioId;
        @XmlElement
        public String name;
        @XmlElement
        public String endDate;
        @XmlElement
        public String startDate;

        /**
         * Parameters come start-then-end while the fields are declared end-first; the assignments
         * go by name, so declaration order does not affect which value lands where.
         */
        public PortfolioReportEntry(Long portfolioId, String name, String startDate, String endDate) {
            this.portfolioId = portfolioId;
            this.name = name;
            this.endDate = endDate;
            this.startDate = startDate;
        }
    }
}
