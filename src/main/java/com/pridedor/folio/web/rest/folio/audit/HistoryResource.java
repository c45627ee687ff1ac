/*
 * Read-only REST endpoints under history that return change histories for expenses, positions,
 * folios and portfolios as JSON, with anonymous access allowed at the class level. Each handler
 * resolves its target through ExpenseService, GlobalConfigurationService or the inherited getFolio
 * and getPortfolio helpers. When a ServiceOutcome is invalid it returns createErrorResponse;
 * otherwise it passes the current user and the resolved objects to HistoryService and wraps the
 * result with createResponse. Expense, position and folio work runs inside a Callable handed to
 * the inherited response method, while the portfolio handler looks up its portfolio before that
 * call.
 */
package com.pridedor.folio.web.rest.folio.audit;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.ExpenseService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.GlobalConfigurationService;
import com.pridedor.folio.service.api.HistoryService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;

import java.util.concurrent.Callable;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("history")
@AnonymousAllowed
@Produces(MediaType.APPLICATION_JSON)
public class HistoryResource extends AbstractFolioResource {

    /**
     * Source of every history returned here; the other two fields only resolve the target being
     * audited.
     */
    private HistoryService historyService;
    private ExpenseService expenseService;
    private GlobalConfigurationService globalConfigurationService;

    /**
     * Passes the four shared services to AbstractFolioResource and keeps the three
     * history-specific ones.
     */
    public HistoryResource(FolioUserService folioUserService, FolioService folioService, PortfolioService portfolioService,
                               DateFormattingService datePickerHelper, HistoryService historyService, ExpenseService expenseService, GlobalConfigurationService globalConfigurationService) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);

        this.historyService = historyService;
        this.expenseService = expenseService;
        this.globalConfigurationService = globalConfigurationService;

    }
    

    @GET
    @Path("/{folioId}/expense/{expenseId}")
    public Response getExpenseHistory(@PathParam("folioId") final Long folioId, @PathParam("expenseId") final Long expenseId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // The expense is fetched by user and id alone; folioId is used only to pick the
                // folio handed to the history service.
                ServiceOutcome<Expense> expense = expenseService.getExpense(getUser(), expenseId);
                if (!expense.isValid()) {
                    return createErrorResponse(expense);
                }
                return createResponse(historyService.getExpenditureHistory(getUser(), getFolio(folioId), expense.getReturnedValue()));
            }
        });
    }

    // === Positions ===

    @GET
    @Path("/{folioId}/position/{positionId}")
    public Response getPositionHistory(@PathParam("folioId") final Long folioId, @PathParam("positionId") final Long positionId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // The folio is resolved first because the position lookup is scoped to it, and the
                // same instance is reused for the history call.
                Folio folio = getFolio(folioId);
                ServiceOutcome<Position> position = expenseService.getPosition(getUser(), folio, positionId);
                if (!position.isValid()) {
                    return createErrorResponse(position);
                }
                return createResponse(historyService.getExpenditureHistory(getUser(), folio, position.getReturnedValue()));
            }
        });
    }

    @GET
    @Path("/folio/{folioId}")
    public Response getFolioHistory(@PathParam("folioId") final Long folioId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                final Folio folio;
                // Any negative id, for example -1, selects the user's globally configured default
                // folio instead of a stored one; 0 and positive ids go through getFolio.
                if (folioId < 0) {
                    final ServiceOutcome<Folio> defaultFolio = globalConfigurationService.getDefaultFolio(getUser());
                    if (!defaultFolio.isValid()) {
                        return createErrorResponse(defaultFolio);
                    }
                    folio = defaultFolio.getReturnedValue();
                } else {
                    folio = getFolio(folioId);
                }

                return createResponse(historyService.getFolioHistory(getUser(), folio));
            }
        });
    }

    @GET
    @Path("/portfolio/{portfolioId}")
    public Response getPortfolioHistory(@PathParam("portfolioId") final Long portfolioId) {
           // The portfolio is resolved before and outside the Callable, so only the history call
           // runs under response().
           final ServiceOutcome<Portfolio> portfolioServiceOutcome = this.getPortfolio(portfolioId);
           if(!portfolioServiceOutcome.isValid()){
               return createErrorResponse(portfolioServiceOutcome);
           }
           return response(new Callable<Response>() {
               @Override
               public Response call() throws Exception {
                   return createResponse(historyService.getPortfolioHistory(getUser(), portfolioServiceOutcome.getReturnedValue()));
               }
           });
    }


}
