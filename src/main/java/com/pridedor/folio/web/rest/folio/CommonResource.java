/*
 * Serves shared lookups and small edits under /common: searching position roles, formatting a
 * recurrence, listing a folio's expense labels, and removing a label from an expense or a
 * position. Anonymous access is allowed on the class and on each method. Every endpoint runs
 * inside a Callable given to the inherited response method. Folio-scoped endpoints resolve the
 * folio for the current user through getFolio and pass it, with the user, to ExpenseService.
 */
package com.pridedor.folio.web.rest.folio;

import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.ExpenseService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.service.api.RecurrenceService;
import com.pridedor.folio.web.rest.folio.config.LabelEntry;

import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/common")
@AnonymousAllowed
@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON })
public class CommonResource extends AbstractFolioResource {
    private ExpenseService expenseService;
    private RecurrenceService recurrenceService;

    public CommonResource(final FolioUserService folioUserService, final FolioService folioService, final PortfolioService portfolioService,
                          final DateFormattingService datePickerHelper, final ExpenseService expenseService, final RecurrenceService recurrenceService) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
        this.expenseService = expenseService;
        this.recurrenceService = recurrenceService;
    }

    @GET
    @Path("/positions")
    @AnonymousAllowed
    public Response getRoleIds(@QueryParam("query") final String query) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // The query string goes to the service unchanged; a request without the query
                // parameter delivers null here.
                return createResponse(expenseService.findPositionRoles(getUser(), query));
            }
        });
    }

    @POST
    @Path("/format/recurrence")
    @AnonymousAllowed
    public Response formatRecurrence(final RecurrenceEntry request) {
        // The request object itself is filled in and sent back as the reply; no new entry is
        // built.
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // displayRecurrence comes from RecurrenceService formatting the same request for
                // the current user.
                request.displayRecurrence = recurrenceService.formatRecurrence(getUser(), request);
                // Only a single occurrence rules out amortizing: an occurrences value of 1 gives
                // false, and 12 gives true.
                request.canBeAmortized = request.occurrences != 1;
                return createSuccessResponse(request);
            }
        });
    }

    @GET
    @Path("/{folioId}/labels")
    @AnonymousAllowed
    public Response getExpenseLabels(@PathParam("folioId") final Long folioId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(expenseService.getAllLabels(getUser(), getFolio(folioId)));
            }
        });
    }

    // Although these routes remove labels, they use PUT. The label to remove travels in the
    // LabelEntry body, not in the path.
    @PUT
    @Path("/{folioId}/expense/{expenseId}")
    @AnonymousAllowed
    public Response removeExpenseLabel(@PathParam("folioId") final Long folioId, @PathParam("expenseId") final Long expenseId, final LabelEntry labelEntry) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // The expense and position ids come from the path and are passed with the folio
                // resolved from folioId.
                return createResponse(expenseService.removeExpenseLabel(getUser(), getFolio(folioId), expenseId, labelEntry.label));
            }
        });
    }

    @PUT
    @Path("/{folioId}/position/{positionId}")
    @AnonymousAllowed
    public Response removePositionLabel(@PathParam("folioId") final Long folioId, @PathParam("positionId") final Long positionId, final LabelEntry labelEntry) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(expenseService.removePositionLabel(getUser(), getFolio(folioId), positionId, labelEntry.label));
            }
        });
    }
}
