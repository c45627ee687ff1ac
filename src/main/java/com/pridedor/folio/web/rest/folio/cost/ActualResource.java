/*
 * Exposes REST endpoints under /actual for reading and editing a folio's actual costs, with JSON
 * in and out. Each handler wraps its work in an anonymous Callable and hands it to the inherited
 * response method. Inside that Callable the caller comes from getUser and the folio from getFolio
 * using the path id. The call then goes to BudgetService, TeamService, ExpenseService or
 * FolioOverviewService, and createResponse wraps the result. The GET endpoints carry
 * @AnonymousAllowed, every write endpoint except the custom-field ones first forces the request's
 * actual flag to true, and the two add endpoints also stamp the caller as reporter.
 */
package com.pridedor.folio.web.rest.folio.cost;

import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.BudgetService;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.ExpenseService;
import com.pridedor.folio.service.api.FolioOverviewService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.service.api.TeamService;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.ExpenseEditEntry;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;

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

/**
 * All paths below are relative to /actual, and JSON is the only media type consumed and produced,
 * so ExpenseEditEntry, PositionEditEntry, CustomFieldEntry and BudgetEntry bodies are bound from
 * JSON.
 */
@Path("/actual")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class ActualResource extends AbstractFolioResource {

    /**
     * Set once by the constructor and only read afterwards; the class keeps no other state of its
     * own between requests.
     */
    private BudgetService budgetService;
    private TeamService teamService;
    private ExpenseService expenseService;
    private FolioOverviewService folioOverviewService;

    /**
     * Constructor injection: the first four services go to AbstractFolioResource, whose helpers
     * getUser, getFolio and getDatePickerHelper are used below; the remaining four are kept in
     * this class.
     */
    public ActualResource(FolioUserService folioUserService, FolioService folioService,
                          PortfolioService portfolioService, DateFormattingService datePickerHelper, BudgetService budgetService,
                          TeamService teamService, ExpenseService expenseService,
                          FolioOverviewService folioOverviewService) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
        this.budgetService = budgetService;
        this.teamService = teamService;
        this.expenseService = expenseService;
        this.folioOverviewService = folioOverviewService;
    }

    @GET
    @Path("/{folioId}")
    @AnonymousAllowed
    public Response getActual(@PathParam("folioId") final Long folioId) {
        // The Callable defers the work so that the inherited response method controls when it runs
        // and what is done with its result; folioId must be final to be captured by the anonymous
        // class.
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(budgetService.getActual(getUser(), getFolio(folioId)));
            }
        });
    }

    /**
     * The path lacks a leading slash, which JAX-RS treats the same as /{folioId}/summary. The
     * summary comes from FolioOverviewService rather than from BudgetService.
     */
    @GET
    @Path("{folioId}/summary")
    @AnonymousAllowed
    public Response getActualSummary(@PathParam("folioId") final Long folioId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                Folio folio = getFolio(folioId);
                return createResponse(folioOverviewService.getCostSummaryFor(getUser(), folio));
            }
        });
    }

    /**
     * Returns actuals over a date window; startDate and endDate arrive as raw query strings and
     * must be in the format that the base class's DateFormattingService parses.
     */
    @GET
    @Path("{folioId}/range")
    @AnonymousAllowed
    public Response getActualForTimeline(@PathParam("folioId") final Long folioId,
                                         @QueryParam("startDate") final String startDate, @QueryParam("endDate") final String endDate) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                Folio folio = getFolio(folioId);
                // The requested window is intersected with the folio's evaluation period before it
                // reaches BudgetService, so the service gets the Period that intersect returns
                // rather than the raw request range; a missing query parameter reaches parseToDate
                // as null.
                Period evaluationPeriod = folio.getEvaluationPeriod().intersect(new Period(
                        getDatePickerHelper().parseToDate(startDate), getDatePickerHelper().parseToDate(endDate)));
                return createResponse(budgetService.getActualForTimeline(user, folio, evaluationPeriod));
            }
        });
    }


    @POST
    @Path("/{folioId}/expense")
    public Response addExpense(@PathParam("folioId") final Long folioId, final ExpenseEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // Overwrites whatever the client sent, so every expense created through this
                // endpoint is flagged actual regardless of the body.
                request.actual = true;
                FolioUser user = getUser();
                // The reporter is always the calling user; any reporter in the request body is
                // replaced before BudgetService sees it.
                request.reporter = UserEntry.create(user);
                return createResponse(budgetService.addExpense(user, getFolio(folioId), request));
            }
        });
    }

    /**
     * Updates an expense through BudgetService; unlike addExpense, the reporter in the body is
     * left as the client sent it.
     */
    @PUT
    @Path("/{folioId}/expense")
    public Response updateExpense(@PathParam("folioId") final Long folioId, final ExpenseEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.actual = true;
                return createResponse(budgetService.updateExpense(getUser(), getFolio(folioId), request));
            }
        });
    }

    /**
     * Adds positions through BudgetService.addPositions, with the same forced actual flag and
     * reporter stamping as addExpense.
     */
    @POST
    @Path("/{folioId}/position")
    public Response addPosition(@PathParam("folioId") final Long folioId, final PositionEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.actual = true;
                FolioUser user = getUser();
                request.reporter = UserEntry.create(user);
                return createResponse(budgetService.addPositions(user, getFolio(folioId), request));
            }
        });
    }

    /**
     * Position updates are routed to TeamService.updateTeamMemberFromActual instead of
     * BudgetService, but the actual flag is still forced first.
     */
    @PUT
    @Path("/{folioId}/position")
    public Response updatePosition(@PathParam("folioId") final Long folioId, final PositionEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.actual = true;
                return createResponse(teamService.updateTeamMemberFromActual(getUser(), getFolio(folioId), request));

            }
        });

    }

    /**
     * Deletion is a POST carrying a BudgetEntry body, which is passed unchanged to
     * BudgetService.deleteExpenses.
     */
    @POST
    @Path("/{folioId}/remove/expenses")
    public Response deleteExpenses(@PathParam("folioId") final Long folioId, final BudgetEntry expenses) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(budgetService.deleteExpenses(getUser(), getFolio(folioId), expenses));
            }
        });
    }

    /**
     * Costs to date for one position in one expense category. Both methods share the Java name
     * getPositionCostsToDate and differ only in parameters; JAX-RS tells them apart by path, this
     * one having the extra {category} segment.
     */
    @GET
    @Path("/{folioId}/{category}/position/{positionId}/costs")
    @AnonymousAllowed
    public Response getPositionCostsToDate(@PathParam("folioId") final Long folioId,
                                           @PathParam("category") final String category, @PathParam("positionId") final Long positionId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                Folio folio = getFolio(folioId);
                // Enum valueOf is exact and case-sensitive: a name that matches no constant throws
                // IllegalArgumentException with no fallback.
                ExpenseCategory expenseCategory = ExpenseCategory.valueOf(category);
                // The cutoff date is whatever DateUtils.earliest returns for today and the folio's
                // last active date, recomputed on each request; the two cost queries below use the
                // same cutoff.
                return createResponse(expenseService.getPositionCostsToDate(getUser(), folio, positionId,
                        expenseCategory, DateUtils.earliest(TimeUtils.today(), folio.getLastActiveDate())));
            }
        });
    }

    /**
     * Same query without a category, calling ExpenseService's overload that takes no
     * ExpenseCategory.
     */
    @GET
    @Path("/{folioId}/position/{positionId}/costs")
    @AnonymousAllowed
    public Response getPositionCostsToDate(@PathParam("folioId") final Long folioId,
                                           @PathParam("positionId") final Long positionId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                Folio folio = getFolio(folioId);
                return createResponse(expenseService.getPositionCostsToDate(getUser(), folio, positionId,
                        DateUtils.earliest(TimeUtils.today(), folio.getLastActiveDate())));
            }
        });
    }

    /**
     * Costs to date for a single expense, using the same today versus last-active-date cutoff as
     * the position queries.
     */
    @GET
    @Path("/{folioId}/expense/{expenseId}/costs")
    @AnonymousAllowed
    public Response getExpenseCostsToDate(@PathParam("folioId") final Long folioId,
                                          @PathParam("expenseId") final Long expenseId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                Folio folio = getFolio(folioId);
                return createResponse(expenseService.getExpenseCostsToDate(getUser(), folio, expenseId,
                        DateUtils.earliest(TimeUtils.today(), folio.getLastActiveDate())));
            }
        });
    }

    /**
     * Each /update/... endpoint changes one field through the matching ExpenseService method. The
     * folioId sits last in the path, and request.actual is forced to true before delegating; none
     * of them set the reporter.
     */
    @PUT
    @Path("/update/category/{folioId}")
    public Response updateCategory(@PathParam("folioId") final Long folioId, final ExpenseEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.actual = true;
                return createResponse(expenseService.updateCategory(getUser(), getFolio(folioId), request));
            }
        });
    }

    @PUT
    @Path("/update/type/{folioId}")
    public Response updateType(@PathParam("folioId") final Long folioId, final ExpenseEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.actual = true;
                return createResponse(expenseService.updateType(getUser(), getFolio(folioId), request));
            }
        });
    }

    /**
     * Role, wage, workload, holiday and overtime-rule updates take a PositionEditEntry body
     * instead of an ExpenseEditEntry.
     */
    @PUT
    @Path("/update/role/{folioId}")
    public Response updateRole(@PathParam("folioId") final Long folioId, final PositionEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.actual = true;
                return createResponse(expenseService.updateRole(getUser(), getFolio(folioId), request));
            }
        });
    }

    @PUT
    @Path("/update/name/{folioId}")
    public Response updateName(@PathParam("folioId") final Long folioId, final ExpenseEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.actual = true;
                return createResponse(expenseService.updateName(getUser(), getFolio(folioId), request));
            }
        });
    }

    @PUT
    @Path("/update/amount/{folioId}")
    public Response updateAmount(@PathParam("folioId") final Long folioId, final ExpenseEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.actual = true;
                return createResponse(expenseService.updateAmount(getUser(), getFolio(folioId), request));
            }
        });
    }

    @PUT
    @Path("/update/currency/{folioId}")
    public Response updateCurrency(@PathParam("folioId") final Long folioId, final ExpenseEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.actual = true;
                return createResponse(expenseService.updateCurrency(getUser(), getFolio(folioId), request));
            }
        });
    }

    @PUT
    @Path("/update/description/{folioId}")
    public Response updateDescription(@PathParam("folioId") final Long folioId, final ExpenseEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.actual = true;
                return createResponse(expenseService.updateDescription(getUser(), getFolio(folioId), request));
            }
        });
    }

    @PUT
    @Path("/update/account/{folioId}")
    public Response updateAccount(@PathParam("folioId") final Long folioId, final ExpenseEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.actual = true;
                return createResponse(expenseService.updateAccount(getUser(), getFolio(folioId), request));
            }
        });
    }

    /**
     * The path says firstdate while the Java method is updatePaymentDate, and the call goes to
     * ExpenseService.updateFirstPaymentDate.
     */
    @PUT
    @Path("/update/firstdate/{folioId}")
    public Response updatePaymentDate(@PathParam("folioId") final Long folioId, final ExpenseEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.actual = true;
                return createResponse(expenseService.updateFirstPaymentDate(getUser(), getFolio(folioId), request));
            }
        });
    }

    @PUT
    @Path("/update/lastdate/{folioId}")
    public Response updateLastPaymentDate(@PathParam("folioId") final Long folioId, final ExpenseEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.actual = true;
                return createResponse(expenseService.updateLastPaymentDate(getUser(), getFolio(folioId), request));
            }
        });
    }

    @PUT
    @Path("/update/wage/{folioId}")
    public Response updateWage(@PathParam("folioId") final Long folioId, final PositionEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.actual = true;
                return createResponse(expenseService.updateWage(getUser(), getFolio(folioId), request));
            }
        });
    }

    /**
     * Overloads the updateDescription above under a /update/position/ path. The ExpenseService
     * overload called is the one taking PositionEditEntry, picked at compile time by the argument
     * type.
     */
    @PUT
    @Path("/update/position/description/{folioId}")
    public Response updateDescription(@PathParam("folioId") final Long folioId, final PositionEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.actual = true;
                return createResponse(expenseService.updateDescription(getUser(), getFolio(folioId), request));
            }
        });
    }

    /**
     * Position counterpart of updateAccount, resolved the same way by the PositionEditEntry
     * argument type.
     */
    @PUT
    @Path("/update/position/account/{folioId}")
    public Response updateAccount(@PathParam("folioId") final Long folioId, final PositionEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.actual = true;
                return createResponse(expenseService.updateAccount(getUser(), getFolio(folioId), request));
            }
        });
    }

    @PUT
    @Path("/update/workload/{folioId}")
    public Response updateWorkloadScheme(@PathParam("folioId") final Long folioId, final PositionEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.actual = true;
                return createResponse(expenseService.updateWorkloadScheme(getUser(), getFolio(folioId), request));
            }
        });
    }

    @PUT
    @Path("/update/holidays/{folioId}")
    public Response updateHolidayScheme(@PathParam("folioId") final Long folioId, final PositionEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.actual = true;
                return createResponse(expenseService.updateHolidayScheme(getUser(), getFolio(folioId), request));
            }
        });
    }

    @PUT
    @Path("/update/otrule/{folioId}")
    public Response updateOTRule(@PathParam("folioId") final Long folioId, final PositionEditEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                request.actual = true;
                return createResponse(expenseService.updateOTRule(getUser(), getFolio(folioId), request));
            }
        });
    }

    /**
     * Sets one custom field value on an expense. The expense id comes from the path, not the body,
     * and no actual flag is touched here.
     */
    @PUT
    @Path("{folioId}/update/customfield/value/{expenseId}")
    public Response updateExpenseCustomField(@PathParam("folioId") final Long folioId,
                                             @PathParam("expenseId") final Long expenseId, final CustomFieldEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(
                        expenseService.updateExpenseCustomField(getUser(), getFolio(folioId), expenseId, request));
            }
        });
    }

    /**
     * Sets a team member's custom field the same way, keyed by memberId from the path.
     */
    @PUT
    @Path("{folioId}/update/member/customfield/value/{memberId}")
    public Response updateMemberCustomField(@PathParam("folioId") final Long folioId,
                                            @PathParam("memberId") final Long memberId, final CustomFieldEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(
                        expenseService.updateMemberCustomField(getUser(), getFolio(folioId), memberId, request));
            }
        });
    }
}
