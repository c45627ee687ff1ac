/*
 * REST endpoint that returns expenditure types for the categories named in a request body, scoped
 * to one portfolio. The handler loads the portfolio for the requesting user through
 * PortfolioService. If that outcome is invalid, it returns the error response at once and
 * ExpenseService is never called. Otherwise the user, the loaded portfolio and the request body go
 * to ExpenseService, and its outcome becomes the response.
 */
package com.pridedor.folio.web.rest.portfolio;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.ExpenseService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;
import com.pridedor.folio.web.rest.folio.ExpenditureTypesRequestEntry;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/portfolio/expenditure")
@AnonymousAllowed
@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON })
public class ExpenditureResource extends AbstractFolioResource {

    private ExpenseService expenseService;

    public ExpenditureResource(FolioUserService folioUserService,
            FolioService folioService, PortfolioService portfolioService,
            DateFormattingService datePickerHelper,
            ExpenseService expenseService) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
        this.expenseService = expenseService;
    }

    @POST
    @Path("/categories/types/{portfolioId}")
    @AnonymousAllowed
    public Response getExpenditureTypesByCategories(@PathParam("portfolioId") Long portfolioId, ExpenditureTypesRequestEntry expenditureTypesRequest) {
        FolioUser user = getUser();
        // The lookup takes the requesting user along with the id, so the outcome is resolved for
        // that user rather than in general.
        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolioService().getPortfolio(user, portfolioId);

        // This early return ensures getReturnedValue below is only read from a valid outcome.
        if(!portfolioServiceOutcome.isValid()){
            return createErrorResponse(portfolioServiceOutcome);
        }
        Portfolio portfolio = portfolioServiceOutcome.getReturnedValue();

        // The request body is forwarded unchanged; its contents, including a null body, are
        // handled inside ExpenseService.
        return createResponse(expenseService.getExpenditureTypesByCategories(user, portfolio, expenditureTypesRequest));
    }
}
