package com.pridedor.folio.web.rest.portfolio.overview;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.OverviewService;
import com.pridedor.folio.service.api.PortfolioOverviewService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.service.api.report.SteeringCommitteeService;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;
import com.pridedor.folio.web.rest.folio.report.steeringcommittee.SteeringCommitteeParamEntry;

import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * REST API endpoint for portfolio
 */
@Path("/overview/portfolio")
@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON})
public class PortfolioOverviewResource extends AbstractFolioResource {

    private PortfolioOverviewService portfolioOverviewService;

    private SteeringCommitteeService steeringCommitteeService;

    private OverviewService overviewService;

    public PortfolioOverviewResource(FolioUserService folioUserService,
                                     FolioService folioService,
                                     PortfolioService portfolioService,
                                     DateFormattingService datePickerHelper,
                                     PortfolioOverviewService portfolioOverviewService,
                                     SteeringCommitteeService steeringCommitteeService,
                                     OverviewService overviewService) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
        this.portfolioOverviewService = portfolioOverviewService;
        this.steeringCommitteeService = steeringCommitteeService;
        this.overviewService = overviewService;
    }

    /**
     * Returns portfolio data as DTO object
     *
     * @param portfolioId portfolio ID (taken from portfolio URL parameter)
     * @return response containing portfolio DTO
     */
    @GET
    @AnonymousAllowed
    @Path("{portfolioId}")
    @Deprecated
    public Response getOldPortfolioOverview(@PathParam("portfolioId") Long portfolioId) {
        // The portfolio is loaded first so that an unknown ID or a user without access gets an
        // error response before any report work is done.
        ServiceOutcome<Portfolio> portfolio = getPortfolio(portfolioId);
        if (!portfolio.isValid()) {
            return createErrorResponse(portfolio);
        }
        // Only the evaluation date is set, so the legacy overview is the steering committee report
        // as of today, with every other parameter left at its default.
        SteeringCommitteeParamEntry params = new SteeringCommitteeParamEntry();
        // The date is formatted to the date picker's string form because the parameter entry
        // carries dates as text, the same shape a client would send.
        params.evaluationDate = getDatePickerHelper().parseDateToString(TimeUtils.today());
        return createResponse(steeringCommitteeService.getReport(getUser(), portfolio.get(), params));
    }

    /**
     * Returns portfolio data as DTO object
     *
     * @param portfolioId portfolio ID (taken from portfolio URL parameter)
     * @return response containing portfolio DTO
     */
    @GET
    @AnonymousAllowed
    @Path("{portfolioId}/overview")
    public Response getPortfolioOverview(@PathParam("portfolioId") Long portfolioId,
                                         @QueryParam("traffic") Boolean trafficLights,
                                         @QueryParam("progress") Boolean progress,
                                         @QueryParam("roadmap") Boolean roadmap,
                                         @QueryParam("financial") Boolean financials,
                                         @QueryParam("financialtrend") Boolean financialsTrend,
                                         @QueryParam("staff") Boolean staff,
                                         @QueryParam("extra") Boolean additionalInfo,
                                         @QueryParam("notes") Boolean notes) {
        // The query flags are passed as nullable Booleans, so an omitted flag reaches the options
        // factory as null rather than false; how null is treated is decided there. The portfolio
        // ID goes straight to the service, which does its own lookup and returns the error outcome
        // if the portfolio is not found.
        return createResponse(portfolioOverviewService.getPortfolioOverviewEntry(getUser(), portfolioId, TimeUtils.today(), PortfolioOverviewService.PortfolioOverviewOptions.portfolioOverviewOptions(trafficLights, progress, roadmap, financials, financialsTrend, staff, additionalInfo, notes)));
    }

    /**
     * Returns portfolio data as DTO object
     *
     * @param portfolioId portfolio ID (taken from portfolio URL parameter)
     * @return response containing portfolio DTO
     */
    @GET
    @AnonymousAllowed
    @Path("{portfolioId}/costs")
    public Response getPortfolioCostSummary(@PathParam("portfolioId") Long portfolioId) {
        // Like the other summary endpoints, this is always evaluated against today's date, and the
        // client cannot choose another date.
        return createResponse(portfolioOverviewService.getCostSummaryFor(getUser(), portfolioId, TimeUtils.today()));
    }

    /**
     * Returns portfolio data as DTO object
     *
     * @param portfolioId portfolio ID (taken from portfolio URL parameter)
     * @return response containing portfolio DTO
     */
    @GET
    @AnonymousAllowed
    @Path("{portfolioId}/revenues")
    public Response getPortfolioRevenueSummary(@PathParam("portfolioId") Long portfolioId) {
        return createResponse(portfolioOverviewService.getRevenueSummaryFor(getUser(), portfolioId, TimeUtils.today()));
    }

    /**
     * Returns portfolio data as DTO object
     *
     * @param portfolioId portfolio ID (taken from portfolio URL parameter)
     * @return response containing portfolio DTO
     */
    @GET
    @AnonymousAllowed
    @Path("{portfolioId}/staff")
    public Response getPortfolioStaffSummary(@PathParam("portfolioId") Long portfolioId) {
        return createResponse(portfolioOverviewService.getStaffSummaryFor(getUser(), portfolioId, TimeUtils.today()));
    }

    /**
     * Returns portfolio data as DTO object
     *
     * @param portfolioId portfolio ID (taken from portfolio URL parameter)
     * @return response containing portfolio DTO
     */
    @GET
    @AnonymousAllowed
    @Path("{portfolioId}/timeline")
    public Response getPortfolioTimelineSummary(@PathParam("portfolioId") Long portfolioId) {
        return createResponse(portfolioOverviewService.getTimelineSummaryFor(getUser(), portfolioId, TimeUtils.today()));
    }

    /**
     * Returns timeline related information of a portfolio
     *
     * @param portfolioId ID of portfolio we return info for
     * @return timeline related information of the portfolio
     */
    @GET
    @Path("/time/{portfolioId}")
    @AnonymousAllowed
    @Deprecated
    public Response getTimelineRelatedInformation(final @PathParam("portfolioId") Long portfolioId) {
        // The work runs inside a Callable handed to response(), so any exception thrown during the
        // lookup or report is handled by that wrapper and not by this method.
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // The lookup happens inside the Callable so that failures while loading the
                // portfolio go through the same wrapper as failures while building the report.
                ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolio(portfolioId);
                if (!portfolioServiceOutcome.isValid()) {
                    return createErrorResponse(portfolioServiceOutcome);
                }
                // The cast to IFolio is needed because the overview service takes the generic
                // folio type, not Portfolio.
                return createResponse(overviewService.getPortfolioTimelineInfoFor(getUser(), (IFolio) portfolioServiceOutcome.getReturnedValue()));
            }
        });
    }
}
