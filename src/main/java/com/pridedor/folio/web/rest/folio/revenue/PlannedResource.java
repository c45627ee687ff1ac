/*
 * Exposes JSON REST endpoints under /planned for a folio's planned revenue: reading current or
 * baseline figures, optionally limited to a date range, and adding, editing, deleting and copying
 * revenue entries. Every method resolves the caller and the folio through the inherited getUser
 * and getFolio, then passes them with the request body to revenueService or expenseService and
 * wraps the result with createResponse. Reads call the service directly and allow anonymous
 * access. Writes run inside a Callable given to the inherited response helper and first overwrite
 * flags on the request body, so the services see those values whatever the client sent.
 */
package com.pridedor.folio.web.rest.folio.revenue;

import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.ExpenseService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.service.api.RevenueService;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.ExpenseEditEntry;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;
import com.pridedor.folio.web.rest.folio.cost.BudgetEntry;

import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Every endpoint both consumes and produces JSON, so bodies such as ExpenseEditEntry and
 * BudgetEntry are bound from JSON.
 */
@Path ("/planned")
@Consumes (MediaType.APPLICATION_JSON)
@Produces (MediaType.APPLICATION_JSON)
public class PlannedResource extends AbstractFolioResource {

    // Handles reading, adding, updating, deleting and copying planned revenue entries.
    private RevenueService revenueService;
    // Handles the per-field edits and custom-field updates, which this resource shares with
    // expense handling and tells apart through the request's revenue flag.
    private ExpenseService expenseService;

    // The first four arguments go unchanged to the superclass; only the two services are kept
    // here.
    public PlannedResource(FolioUserService folioUserService, FolioService folioService, PortfolioService portfolioService, DateFormattingService datePickerHelper, RevenueService revenueService, ExpenseService expenseService) {

        super(folioUserService, folioService, portfolioService, datePickerHelper);
        this.revenueService = revenueService;
        this.expenseService = expenseService;
    }

    // Anonymous access is allowed on this and the other GET endpoints; the write endpoints lack
    // the annotation.
    @GET
    @Path ("{folioId}")
    @AnonymousAllowed
    public Response getPlanned(@PathParam ("folioId") Long folioId) {
        return createResponse(revenueService.getPlannedRevenue(getUser(), getFolio(folioId)));
    }

    // Under JAX-RS matching the literal path "{folioId}/baseline/latest" beats this template, so a
    // request for "latest" reaches getLatestBaseline and not this method with a baselineId of
    // "latest".
    @GET
    @Path ("{folioId}/baseline/{baselineId}")
    @AnonymousAllowed
    public Response getPlanned(@PathParam ("folioId") Long folioId, @PathParam ("baselineId") Long baselineId) {
        return createResponse(revenueService.getPlannedRevenue(getUser(), getFolio(folioId), baselineId));
    }

    // Asks the service for the folio's latest baseline instead of taking a baseline id from the
    // path.
    @GET
    @Path ("{folioId}/baseline/latest")
    @AnonymousAllowed
    public Response getLatestBaseline(@PathParam ("folioId") final Long folioId) {
        return createResponse(revenueService.getLatestBaseline(getUser(), getFolio(folioId)));
    }

    // Not anonymous; the discard runs inside the Callable passed to response, like every write
    // below.
    @DELETE
    @Path ("{folioId}/draft")
    public Response deleteDraft(@PathParam ("folioId") final Long folioId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(revenueService.discardDraft(getUser(), getFolio(folioId)));
            }
        });
    }

    // Both dates are query strings parsed with the date helper, so their format must match what
    // that helper expects.
    @GET
    @Path ("{folioId}/range")
    @AnonymousAllowed
    public Response getPlannedFor(@PathParam ("folioId") Long folioId, @QueryParam ("startDate") String startDate, @QueryParam ("endDate") String endDate) {
        final FolioUser user = getUser();
        final Folio folio = getFolio(folioId);
        // The requested window is clipped to the folio's own period, so figures never extend past
        // the folio; for example, a folio covering months 1 to 12 queried for months 6 to 15 is
        // evaluated over months 6 to 12.
        final Period evaluationPeriod = folio.getPeriod().intersect(new Period(getDatePickerHelper().parseToDate(startDate), getDatePickerHelper().parseToDate(endDate)));
        return createResponse(revenueService.getPlannedRevenueFor(user, folio, evaluationPeriod));
    }

    // Same as the range read above, but the figures come from the given baseline.
    @GET
    @Path ("{folioId}/baseline/{baselineId}/range")
    @AnonymousAllowed
    public Response getPlannedFor(@PathParam ("folioId") Long folioId, @PathParam ("baselineId") Long baselineId, @QueryParam ("startDate") String startDate, @QueryParam ("endDate") String endDate) {
        final FolioUser user = getUser();
        final Folio folio = getFolio(folioId);
        // Clipped to the folio period in the same way as the non-baseline range read.
        final Period evaluationPeriod = folio.getPeriod().intersect(new Period(getDatePickerHelper().parseToDate(startDate), getDatePickerHelper().parseToDate(endDate)));
        return createResponse(revenueService.getPlannedRevenueFor(user, folio, baselineId, evaluationPeriod));
    }

    // Despite the "expense" path, this adds a planned revenue entry through
    // revenueService.addRevenue.
    @POST
    @Path ("/{folioId}/expense")
    public Response addRevenue(@PathParam ("folioId") final Long folioId, final ExpenseEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // Forces the entry to count as planned, not actual, whatever the client sent.
                request.actual = false;
                final FolioUser user = getUser();
                // The reporter is always the calling user and replaces any reporter in the body;
                // the user is read once and reused for the service call.
                request.reporter = UserEntry.create(user);
                return createResponse(revenueService.addRevenue(user, getFolio(folioId), request));
            }
        });
    }


    // Updates keep the client's reporter field and only force the planned flag.
    @PUT
    @Path ("{folioId}/expense/")
    public Response updateRevenue(@PathParam ("folioId") final Long folioId, final ExpenseEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.actual = false;
                return createResponse(revenueService.updateRevenue(getUser(), getFolio(folioId), request));
            }
        });
    }

    // Adds a position-based (consulting) revenue entry; it is handled like addRevenue but with a
    // PositionEditEntry body.
    @POST
    @Path ("/{folioId}/position")
    public Response addConsultingRevenue(@PathParam ("folioId") final Long folioId, final PositionEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // Same overrides as addRevenue: planned, and reported by the caller.
                request.actual = false;
                final FolioUser user = getUser();
                request.reporter = UserEntry.create(user);
                return createResponse(revenueService.addConsultingRevenue(user, getFolio(folioId), request));
            }
        });
    }


    // Mirrors updateRevenue for position entries: the planned flag is forced and the reporter is
    // left as sent.
    @PUT
    @Path ("/{folioId}/position")
    public Response updateConsultingRevenue(@PathParam ("folioId") final Long folioId, final PositionEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.actual = false;
                return createResponse(revenueService.updateConsultingRevenue(getUser(), getFolio(folioId), request));
            }
        });
    }

    // A POST, not a DELETE, because the entries to remove arrive as a BudgetEntry body.
    @POST
    @Path ("/{folioId}/remove/expenses")
    public Response deleteRevenues(@PathParam ("folioId") final Long folioId, final BudgetEntry expenses) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(revenueService.deleteRevenues(getUser(), getFolio(folioId), expenses));
            }
        });
    }

    // Has no folioId in the path; the folio is resolved from the body's folioId, so a body missing
    // that field cannot name a folio.
    @POST
    @Path ("/copyToActual")
    public Response copyToActualRevenue(final BudgetEntry expenses) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // Hands the listed planned entries to copyExpensesToActual for the folio named in
                // the body.
                return createResponse(revenueService.copyExpensesToActual(getUser(), getFolio(expenses.folioId), expenses));
            }
        });
    }

    // This and the following /update endpoints each change a single field through expenseService;
    // each marks the body as revenue first so the shared service treats it as a revenue entry.
    @PUT
    @Path ("/update/type/{folioId}")
    public Response updateType(@PathParam ("folioId") final Long folioId, final ExpenseEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // Set on every per-field update so that the same service methods used for expenses
                // act on revenue entries here.
                request.revenue = true;
                return createResponse(expenseService.updateType(getUser(), getFolio(folioId), request));
            }
        });
    }

    // There is an overload with a PositionEditEntry body at /update/position/name; the path and
    // the body type select which one runs.
    @PUT
    @Path ("/update/name/{folioId}")
    public Response updateName(@PathParam ("folioId") final Long folioId, final ExpenseEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.revenue = true;
                return createResponse(expenseService.updateName(getUser(), getFolio(folioId), request));
            }
        });
    }

    @PUT
    @Path ("/update/amount/{folioId}")
    public Response updateAmount(@PathParam ("folioId") final Long folioId, final ExpenseEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.revenue = true;
                return createResponse(expenseService.updateAmount(getUser(), getFolio(folioId), request));
            }
        });
    }

    @PUT
    @Path ("/update/currency/{folioId}")
    public Response updateCurrency(@PathParam ("folioId") final Long folioId, final ExpenseEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.revenue = true;
                return createResponse(expenseService.updateCurrency(getUser(), getFolio(folioId), request));
            }
        });
    }

    @PUT
    @Path ("/update/description/{folioId}")
    public Response updateDescription(@PathParam ("folioId") final Long folioId, final ExpenseEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.revenue = true;
                return createResponse(expenseService.updateDescription(getUser(), getFolio(folioId), request));
            }
        });
    }

    @PUT
    @Path ("/update/account/{folioId}")
    public Response updateAccount(@PathParam ("folioId") final Long folioId, final ExpenseEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.revenue = true;
                return createResponse(expenseService.updateAccount(getUser(), getFolio(folioId), request));
            }
        });
    }

    // The first and last payment date endpoints each change one end of the payment period
    // independently.
    @PUT
    @Path ("/update/firstdate/{folioId}")
    public Response updateFirstPaymentDate(@PathParam ("folioId") final Long folioId, final ExpenseEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.revenue = true;
                return createResponse(expenseService.updateFirstPaymentDate(getUser(), getFolio(folioId), request));
            }
        });
    }

    @PUT
    @Path ("/update/lastdate/{folioId}")
    public Response updateLastPaymentDate(@PathParam ("folioId") final Long folioId, final ExpenseEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.revenue = true;
                return createResponse(expenseService.updateLastPaymentDate(getUser(), getFolio(folioId), request));
            }
        });
    }

    // Position-entry field updates start here; they take PositionEditEntry bodies and also set the
    // revenue flag.
    @PUT
    @Path ("/update/role/{folioId}")
    public Response updateRole(@PathParam ("folioId") final Long folioId, final PositionEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.revenue = true;
                return createResponse(expenseService.updateRole(getUser(), getFolio(folioId),  request));
            }
        });
    }

    // Shares the Java name updateName with the expense-entry endpoint and differs from it by path
    // and body type.
    @PUT
    @Path ("/update/position/name/{folioId}")
    public Response updateName(@PathParam ("folioId") final Long folioId, final PositionEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.revenue = true;
                return createResponse(expenseService.updateName(getUser(), getFolio(folioId), request));
            }
        });
    }

    // Updates the wage of a position entry; it is flagged as revenue like the other field edits.
    @PUT
    @Path ("/update/wage/{folioId}")
    public Response updateWage(@PathParam ("folioId") final Long folioId, final PositionEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.revenue = true;
                return createResponse(expenseService.updateWage(getUser(), getFolio(folioId), request));
            }
        });
    }

    @PUT
    @Path ("/update/position/description/{folioId}")
    public Response updateDescription(@PathParam ("folioId") final Long folioId, final PositionEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.revenue = true;
                return createResponse(expenseService.updateDescription(getUser(), getFolio(folioId), request));
            }
        });
    }

    // The account counterpart for position entries, at /update/position/account.
    @PUT
    @Path ("/update/position/account/{folioId}")
    public Response updateAccount(@PathParam ("folioId") final Long folioId, final PositionEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.revenue = true;
                return createResponse(expenseService.updateAccount(getUser(), getFolio(folioId), request));
            }
        });
    }

    // Custom-field updates name the target entry in the path and do not set the revenue flag,
    // since CustomFieldEntry is passed on unchanged.
    @PUT
    @Path ("{folioId}/update/customfield/value/{expenseId}")
    public Response updateExpenseCustomField(@PathParam ("folioId") final Long folioId, @PathParam ("expenseId") final Long expenseId, final CustomFieldEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(expenseService.updateExpenseCustomField(getUser(), getFolio(folioId), expenseId, request));
            }
        });
    }

    // Same as the expense custom-field update but keyed by a member id from the path.
    @PUT
    @Path ("{folioId}/update/member/customfield/value/{memberId}")
    public Response updateMemberCustomField(@PathParam ("folioId") final Long folioId, @PathParam ("memberId") final Long memberId, final CustomFieldEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(expenseService.updateMemberCustomField(getUser(), getFolio(folioId), memberId, request));
            }
        });
    }
}
