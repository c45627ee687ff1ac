/*
 * JAX-RS endpoints under /team/portfolio that return a portfolio's team as JSON. Both methods
 * first resolve the portfolio and answer with an error response if that outcome is invalid, and
 * only then hand the team lookup to the inherited response wrapper as a Callable. getTeam
 * evaluates the team over the portfolio's full period. getTeamForTimeLine narrows that period to
 * the requested date range, allows anonymous access, and calls the timeline variant of the
 * service.
 */
package com.pridedor.folio.web.rest.portfolio.team;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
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
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/team/portfolio")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class TeamResource extends AbstractFolioResource
{
    public TeamResource(FolioUserService folioUserService, FolioService folioService, PortfolioService portfolioService, DateFormattingService datePickerHelper)
    {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
    }

    @GET
    @Path("{portfolioId}")
    public Response getTeam(@PathParam("portfolioId") final Long portfolioId)
    {
        // Resolved before building the Callable, so an invalid portfolio returns an error without
        // any team lookup being run.
        final ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolio(portfolioId);
        if (!portfolioServiceOutcome.isValid())
        {
            return createErrorResponse(portfolioServiceOutcome);
        }
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                // The current user is read inside the Callable and passed to the service alongside
                // the portfolio.
                final FolioUser user = getUser();
                Portfolio portfolio = portfolioServiceOutcome.getReturnedValue();
                return createResponse(getPortfolioService().getTeamFor(user, portfolio, portfolio.getPeriod()));
            }
        });
    }

    @GET
    @Path("{portfolioId}/range")
    @AnonymousAllowed
    public Response getTeamForTimeLine(@PathParam("portfolioId") final Long portfolioId, @QueryParam("startDate") final String startDate, @QueryParam("endDate") final String endDate)
    {
        final ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolio(portfolioId);
        if (!portfolioServiceOutcome.isValid())
        {
            return createErrorResponse(portfolioServiceOutcome);
        }
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                final FolioUser user = getUser();
                Portfolio portfolio = portfolioServiceOutcome.getReturnedValue();
                // The period is the overlap of the portfolio period and the requested range, e.g.
                // a portfolio over months 1–12 queried for months 6–15 is evaluated over months
                // 6–12.
                Period evaluationPeriod = portfolio.getPeriod().intersect(new Period(getDatePickerHelper().parseToDate(startDate), getDatePickerHelper().parseToDate(endDate)));
                return createResponse(getPortfolioService().getTeamForTimeLine(user, portfolio, evaluationPeriod));
            }
        });
    }
}
