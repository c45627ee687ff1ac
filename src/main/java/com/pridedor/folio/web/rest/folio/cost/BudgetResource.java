/*
 * Serves JSON REST endpoints under /budget for reading a folio's budget and for editing its
 * expenses and positions. Reads cover the current budget, a stored baseline, the latest baseline,
 * and either of those limited to a date window. Every method wraps its work in an anonymous
 * Callable passed to the inherited response(). Inside it, the caller is resolved with getUser()
 * and the folio with getFolio(id). The call then goes to BudgetService, TeamService,
 * ExpenseService or the inherited FolioService, and the result comes back through createResponse.
 * The class holds no state beyond the injected services; the add and update endpoints change the
 * request entry in place before handing it on.
 */
package com.pridedor.folio.web.rest.folio.cost;

import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.BudgetService;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.ExpenseService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.service.api.TeamService;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.ExpenseEditEntry;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;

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
 * Every method below is mapped relative to /budget and both consumes and produces JSON, so bodies
 * such as ExpenseEditEntry, PositionEditEntry, BudgetEntry and CustomFieldEntry are deserialized
 * from JSON before the method body runs.
 */
@Path ("/budget")
@Consumes ({ MediaType.APPLICATION_JSON })
@Produces ({ MediaType.APPLICATION_JSON })
public class BudgetResource extends AbstractFolioResource
{
    // Backs the budget reads, draft discard, creation and update of expenses and positions,
    // expense deletion, copying to actuals and the scope details read.
    private BudgetService budgetService;

    // Used only by the three import endpoints that build planned positions from team capacities,
    // team planned efforts or assignations.
    private TeamService teamService;

    // Serves the costs-to-date read, every endpoint under an /update path and both custom field
    // value updates.
    private ExpenseService expenseService;

    // The first four dependencies are passed to AbstractFolioResource; the calls below to getUser,
    // getFolio, getFolioService and getDatePickerHelper are inherited rather than declared here.
    // The remaining three services are kept in this class's fields.
    public BudgetResource(FolioUserService folioUserService, FolioService folioService, PortfolioService portfolioService, DateFormattingService datePickerHelper, BudgetService budgetService, TeamService teamService, ExpenseService expenseService)
    {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
        this.budgetService = budgetService;
        this.teamService = teamService;
        this.expenseService = expenseService;
    }

    // Returns the folio's current budget. @AnonymousAllowed lets the Atlassian REST layer accept
    // the call without a logged-in user, and whatever getUser() returns is still handed to the
    // service.
    @GET
    @Path ("{folioId}")
    @AnonymousAllowed
    public Response getBudget(@PathParam ("folioId") final Long folioId)
    {
        // The user lookup, folio lookup and service call all run inside this Callable, so they
        // happen within whatever handling the inherited response() applies. The same wrapping is
        // repeated in every endpoint of this class.
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(budgetService.getBudget(getUser(), getFolio(folioId)));
            }
        });
    }

    // Same read as the method above, but for a stored baseline. The two getBudget overloads are
    // told apart only by path, and the baselineId segment must convert to a Long for this method
    // to receive it.
    @GET
    @Path ("{folioId}/baseline/{baselineId}")
    @AnonymousAllowed
    public Response getBudget(@PathParam ("folioId") final Long folioId, @PathParam ("baselineId") final Long baselineId)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(budgetService.getBudget(getUser(), getFolio(folioId), baselineId));
            }
        });
    }

    // JAX-RS matching prefers the literal segment latest over the {baselineId} template above, so
    // /baseline/latest reaches this method instead of the baseline-id overload.
    @GET
    @Path ("{folioId}/baseline/latest")
    @AnonymousAllowed
    public Response getLatestBaseline(@PathParam ("folioId") final Long folioId)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(budgetService.getLatestBaseline(getUser(), getFolio(folioId)));
            }
        });
    }

    // Discards the folio's draft through BudgetService. Like the other write endpoints, it has no
    // @AnonymousAllowed, so the Atlassian REST layer requires an authenticated user.
    @DELETE
    @Path ("{folioId}/draft")
    public Response deleteDraft(@PathParam ("folioId") final Long folioId)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(budgetService.discardDraft(getUser(), getFolio(folioId)));
            }
        });
    }

    // Reads the budget limited to a date window. startDate and endDate arrive as raw query strings
    // and are parsed in this class, not in the service.
    @GET
    @Path ("{folioId}/range")
    @AnonymousAllowed
    public Response getBudgetForTimeline(@PathParam ("folioId") final Long folioId, @QueryParam("startDate") final String startDate, @QueryParam("endDate") final String endDate)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                FolioUser user = getUser();
                Folio folio = getFolio(folioId);
                // Both strings are parsed with the shared DateFormattingService, so they must be
                // in a format parseToDate accepts. The resulting Period is run through the folio
                // period's intersect, so the service receives a period derived from both the
                // folio's own dates and the query range, not the raw range.
                Period evaluationPeriod = folio.getPeriod().intersect(new Period(getDatePickerHelper().parseToDate(startDate), getDatePickerHelper().parseToDate(endDate)));
                return createResponse(budgetService.getBudgetForTimeline(user, folio, evaluationPeriod));
            }
        });
    }

    // Baseline variant of the range read. It builds the evaluation period exactly like the method
    // above and only adds baselineId to the service call.
    @GET
    @Path ("{folioId}/baseline/{baselineId}/range")
    @AnonymousAllowed
    public Response getBudgetForTimeline(@PathParam ("folioId") final Long folioId, @PathParam("baselineId") final Long baselineId, @QueryParam("startDate") final String startDate, @QueryParam("endDate") final String endDate)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                FolioUser user = getUser();
                Folio folio = getFolio(folioId);
                Period evaluationPeriod = folio.getPeriod().intersect(new Period(getDatePickerHelper().parseToDate(startDate), getDatePickerHelper().parseToDate(endDate)));
                return createResponse(budgetService.getBudgetForTimeline(user, folio, baselineId, evaluationPeriod));
            }
        });
    }

    // Creates an expense on the folio from the JSON body.
    @POST
    @Path ("/{folioId}/expense")
    public Response addExpense(@PathParam ("folioId") final Long folioId, final ExpenseEditEntry request)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                // Whatever actual value the client sent is overwritten, so an expense added here
                // always reaches the service as non-actual. updateExpense, addPositions and
                // updatePosition apply the same reset.
                request.actual = false;
                FolioUser user = getUser();
                // The reporter is replaced by an entry built from the server-side caller, so a
                // reporter sent in the body is discarded. The user is held in a local so the same
                // instance serves both the reporter and the service call.
                request.reporter = UserEntry.create(user);
                 return createResponse(budgetService.addExpense(user, getFolio(folioId), request));
            }
        });
    }

    // Updates an existing expense. Unlike addExpense, it leaves request.reporter as the client
    // sent it and only forces actual to false.
    @PUT
    @Path ("/{folioId}/expense")
    public Response updateExpense(@PathParam ("folioId") final Long folioId, final ExpenseEditEntry request)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                request.actual = false;
                return createResponse(budgetService.updateExpense(getUser(), getFolio(folioId), request));
            }
        });
    }

    // Hands position creation to BudgetService with the body passed on unchanged, unlike
    // addPositions, which resets actual and reporter first.
    @POST
    @Path ("/{folioId}/positions")
    public Response createPositionsBasedOnJiraIssues(@PathParam ("folioId") final Long folioId, final PositionEditEntry request)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(budgetService.createPositionsBasedOnJiraIssues(getUser(), getFolio(folioId), request));
            }
        });
    }

    // Takes no body. The folio comes from the path, and TeamService creates the planned positions
    // from that folio's team capacities.
    @POST
    @Path ("/{folioId}/team/import")
    public Response createPlannedPositionsBasedOnTeamCapacity(@PathParam ("folioId") final Long folioId)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(teamService.createPlannedPositionsFromTeamCapacities(getUser(), getFolio(folioId)));
            }
        });
    }

    // Same shape as the team capacity import, but calls the TeamService method for team planned
    // efforts.
    @POST
    @Path ("/{folioId}/planned/import")
    public Response createPlannedPositionsBasedOnTeamPlannedEfforts(@PathParam ("folioId") final Long folioId)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(teamService.createPlannedPositionsFromTeamPlannedEfforts(getUser(), getFolio(folioId)));
            }
        });
    }

    // Same shape again, delegating to the TeamService method for assignations.
    @POST
    @Path ("/{folioId}/assigned/import")
    public Response createPlannedPositionsBasedOnAssignations(@PathParam ("folioId") final Long folioId)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(teamService.createPlannedPositionsBasedOnAssignations(getUser(), getFolio(folioId)));
            }
        });
    }

    // Follows the same flow as addExpense, but for positions: actual is forced to false and the
    // reporter is set to the current user before the service call.
    @POST
    @Path ("/{folioId}/position")
    public Response addPositions(@PathParam ("folioId") final Long folioId, final PositionEditEntry request)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                request.actual = false;
                FolioUser user = getUser();
                request.reporter = UserEntry.create(user);
                return createResponse(budgetService.addPositions(user, getFolio(folioId), request));
            }
        });
    }

    // Mirror of updateExpense for positions: only actual is reset, and the reporter is left as
    // sent.
    @PUT
    @Path ("/{folioId}/position")
    public Response updatePosition(@PathParam ("folioId") final Long folioId, final PositionEditEntry request)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                request.actual = false;
                return createResponse(budgetService.updatePosition(getUser(), getFolio(folioId), request));
            }
        });
    }

    // Deletion uses POST; the expenses to remove are sent in the BudgetEntry body, not identified
    // in the path.
    @POST
    @Path ("/{folioId}/remove/expenses")
    public Response deleteExpense(@PathParam ("folioId") final Long folioId, final BudgetEntry expenses)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(budgetService.deleteExpenses(getUser(), getFolio(folioId), expenses));
            }
        });
    }

    // Unlike the other endpoints, the folio id is not in the path. It is read from
    // expenses.folioId in the body, so a body without it passes null to getFolio.
    @POST
    @Path ("/copyToActual")
    public Response addExpenses(final BudgetEntry expenses)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(budgetService.copyExpensesToActual(getUser(), getFolio(expenses.folioId), expenses));
            }
        });
    }

    // Mapped at /scope/{folioId}, so the id follows a fixed segment instead of leading the path as
    // in most budget routes. Returns the service's scope details for the folio.
    @GET
    @Path ("/scope/{folioId}")
    public Response getWorkload(@PathParam ("folioId") final Long folioId)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(budgetService.getScopeDetails(getUser(), getFolio(folioId)));
            }
        });
    }

    // The date query string goes unparsed to FolioService.getMaxWorkLoad, unlike the range
    // endpoints, which parse their dates in this class.
    @GET
    @Path ("/workload/max/{folioId}")
    public Response computeMaxWorkload(@PathParam ("folioId") final Long folioId, @QueryParam("date") final String date)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(getFolioService().getMaxWorkLoad(getUser(), getFolio(folioId), date));
            }
        });
    }

    // All query parameters use boxed types, so any that are absent arrive as null and reach
    // computeWorkloadHours unchanged. The dates are passed on as strings.
    @GET
    @Path("/compute/hours/{folioId}")
    public Response computeWorkloadHours(@PathParam("folioId") final Long folioId,
                                       @QueryParam("userKey") final String userKey,
                                       @QueryParam("workloadSchemeId") final Integer workloadSchemeId,
                                       @QueryParam("holidaySchemeId") final Integer holidaySchemeId,
                                       @QueryParam("startDate") final String startDate,
                                       @QueryParam("endDate") final String endDate,
                                       @QueryParam("weight") final Double weight)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(getFolioService().computeWorkloadHours(getUser(), getFolio(folioId), userKey, workloadSchemeId, holidaySchemeId, startDate, endDate, weight));
            }
        });
    }

    // Counterpart of computeWorkloadHours: it takes an effort in hours instead of a weight and
    // delegates to computeWorkloadWeight. Absent parameters are handled the same way, arriving as
    // null.
    @GET
    @Path("/compute/weight/{folioId}")
    public Response computeWorkloadWeight(@PathParam("folioId") final Long folioId,
                                       @QueryParam("userKey") final String userKey,
                                       @QueryParam("workloadSchemeId") final Integer workloadSchemeId,
                                       @QueryParam("holidaySchemeId") final Integer holidaySchemeId,
                                       @QueryParam("startDate") final String startDate,
                                       @QueryParam("endDate") final String endDate,
                                       @QueryParam("effort") final Double effortInHours)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(getFolioService().computeWorkloadWeight(getUser(), getFolio(folioId), userKey, workloadSchemeId, holidaySchemeId, startDate, endDate, effortInHours));
            }
        });
    }

    // Costs to date are evaluated up to the folio's end date. That date is taken from the folio
    // loaded at the start of call() and passed to the expense service as the cut-off.
    @GET
    @Path("/{folioId}/expense/{expenseId}/costs")
    @AnonymousAllowed
    public Response getExpenseCostsToDate(@PathParam("folioId") final Long folioId, @PathParam("expenseId") final Long expenseId)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                Folio folio = getFolio(folioId);
                return createResponse(expenseService.getExpenseCostsToDate(getUser(), getFolio(folioId), expenseId, folio.getEndDate()));
            }
        });
    }

    // Each /update endpoint from here on changes one attribute by passing the whole edit entry to
    // the matching ExpenseService method; which fields of the entry are used is decided there.
    @PUT
    @Path("/update/category/{folioId}")
    public Response updateCategory(@PathParam("folioId") final Long folioId, final ExpenseEditEntry request)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(expenseService.updateCategory(getUser(), getFolio(folioId), request));
            }
        });
    }

    // Overload taking a PositionEditEntry on its own path. Java picks the
    // ExpenseService.updateCategory variant from the argument type.
    @PUT
    @Path("/update/position/category/{folioId}")
    public Response updateCategory(@PathParam("folioId") final Long folioId, final PositionEditEntry request)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(expenseService.updateCategory(getUser(), getFolio(folioId), request));
            }
        });
    }

    // Expense-only update delegated to updateType, with the whole ExpenseEditEntry.
    @PUT
    @Path("/update/type/{folioId}")
    public Response updateType(@PathParam("folioId") final Long folioId, final ExpenseEditEntry request)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(expenseService.updateType(getUser(), getFolio(folioId), request));
            }
        });
    }

    // Expense name update; /update/position/name further down handles the PositionEditEntry case.
    @PUT
    @Path("/update/name/{folioId}")
    public Response updateName(@PathParam("folioId") final Long folioId, final ExpenseEditEntry request)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(expenseService.updateName(getUser(), getFolio(folioId), request));
            }
        });
    }

    // Delegates the amount change to updateAmount; the path is the only thing telling this apart
    // from the other expense updates.
    @PUT
    @Path("/update/amount/{folioId}")
    public Response updateAmount(@PathParam("folioId") final Long folioId, final ExpenseEditEntry request)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(expenseService.updateAmount(getUser(), getFolio(folioId), request));
            }
        });
    }

    // Currency change for an expense, delegated to updateCurrency.
    @PUT
    @Path("/update/currency/{folioId}")
    public Response updateCurrency(@PathParam("folioId") final Long folioId, final ExpenseEditEntry request)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(expenseService.updateCurrency(getUser(), getFolio(folioId), request));
            }
        });
    }

    // Mapped at /update/firstdate but delegates to updateFirstPaymentDate; the method name here
    // does not include first.
    @PUT
    @Path("/update/firstdate/{folioId}")
    public Response updatePaymentDate(@PathParam("folioId") final Long folioId, final ExpenseEditEntry request)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(expenseService.updateFirstPaymentDate(getUser(), getFolio(folioId), request));
            }
        });
    }

    // Last payment date counterpart of the first-date update.
    @PUT
    @Path("/update/lastdate/{folioId}")
    public Response updateLastPaymentDate(@PathParam("folioId") final Long folioId, final ExpenseEditEntry request)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(expenseService.updateLastPaymentDate(getUser(), getFolio(folioId), request));
            }
        });
    }

    // Position-only update taking a PositionEditEntry and delegating to updateRole.
    @PUT
    @Path("/update/role/{folioId}")
    public Response updateRole(@PathParam("folioId") final Long folioId, final PositionEditEntry request)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(expenseService.updateRole(getUser(), getFolio(folioId), request));
            }
        });
    }

    // Position-name overload. The /update/position/name path keeps it apart from /update/name,
    // which takes an ExpenseEditEntry.
    @PUT
    @Path("/update/position/name/{folioId}")
    public Response updateName(@PathParam("folioId") final Long folioId, final PositionEditEntry request)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(expenseService.updateName(getUser(), getFolio(folioId), request));
            }
        });
    }

    // Position-only wage update delegated to updateWage.
    @PUT
    @Path("/update/wage/{folioId}")
    public Response updateWage(@PathParam("folioId") final Long folioId, final PositionEditEntry request)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(expenseService.updateWage(getUser(), getFolio(folioId), request));
            }
        });
    }

    // Expense description update; the position variant lives under /update/position/description.
    @PUT
    @Path("/update/description/{folioId}")
    public Response updateDescription(@PathParam("folioId") final Long folioId, final ExpenseEditEntry request)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(expenseService.updateDescription(getUser(), getFolio(folioId), request));
            }
        });
    }

    // Expense account update; the position variant lives under /update/position/account.
    @PUT
    @Path("/update/account/{folioId}")
    public Response updateAccount(@PathParam("folioId") final Long folioId, final ExpenseEditEntry request)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(expenseService.updateAccount(getUser(), getFolio(folioId), request));
            }
        });
    }

    // PositionEditEntry overload of updateDescription, resolved by argument type on the service.
    @PUT
    @Path("/update/position/description/{folioId}")
    public Response updateDescription(@PathParam("folioId") final Long folioId, final PositionEditEntry request)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(expenseService.updateDescription(getUser(), getFolio(folioId), request));
            }
        });
    }

    // PositionEditEntry overload of updateAccount, resolved by argument type on the service.
    @PUT
    @Path("/update/position/account/{folioId}")
    public Response updateAccount(@PathParam("folioId") final Long folioId, final PositionEditEntry request)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(expenseService.updateAccount(getUser(), getFolio(folioId), request));
            }
        });
    }

    // The filter query string is passed as-is, with the folio, to
    // FolioService.getEstimateFromFilter.
    @GET
    @Path("{folioId}/estimate/filter")
    public Response getEstimateFromFilter(@PathParam("folioId") final Long folioId, @QueryParam("filter") final String filter)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(getFolioService().getEstimateFromFilter(getUser(), getFolio(folioId), filter));
            }
        });
    }

    // The expense id comes from the path and the new value from the CustomFieldEntry body; both go
    // to the expense service together with the folio.
    @PUT
    @Path("{folioId}/update/customfield/value/{expenseId}")
    public Response updateExpenseCustomField(@PathParam("folioId") final Long folioId, @PathParam("expenseId") final Long expenseId, final CustomFieldEntry request)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(expenseService.updateExpenseCustomField(getUser(), getFolio(folioId), expenseId, request));
            }
        });
    }

    // Same as the expense custom field update, but keyed by a member id from the path and routed
    // to updateMemberCustomField.
    @PUT
    @Path("{folioId}/update/member/customfield/value/{memberId}")
    public Response updateMemberCustomField(@PathParam("folioId") final Long folioId, @PathParam("memberId") final Long memberId, final CustomFieldEntry request)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createResponse(expenseService.updateMemberCustomField(getUser(), getFolio(folioId), memberId, request));
            }
        });
    }
}
