/*
 * Exposes a folio's actual revenue as JSON REST endpoints under /revenue. Read endpoints return
 * revenue lists, summaries, logged work, contributor counts and costs to date. Write endpoints
 * add, edit and remove revenue lines, either as flat expense-style entries or as consulting
 * positions. Every handler gets the current user and the folio by its id through the inherited
 * base-class helpers, delegates to RevenueService, ExpenseService, TeamService or
 * FolioOverviewService, and wraps the result with createResponse. All handlers except the first
 * two put that work in a Callable handed to the inherited response helper. Write handlers
 * overwrite the entry's actual flag, and for field edits its revenue flag, before delegating.
 */
package com.pridedor.folio.web.rest.folio.revenue;

import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.ExpenseService;
import com.pridedor.folio.service.api.FolioOverviewService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.service.api.RevenueService;
import com.pridedor.folio.service.api.TeamService;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.ExpenseEditEntry;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;
import com.pridedor.folio.web.rest.folio.cost.BudgetEntry;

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
 * Default REST endpoint for project revenue (actual).
 *
 */
@Path("/revenue")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class RevenueResource extends AbstractFolioResource {

    /**
     * Handles the single-field edits, custom-field updates and cost-to-date lookups; the
     * revenue-specific calls go to revenueService instead.
     */
    private ExpenseService expenseService;
    /**
     * Lists revenue and performs the add, update, delete, rate-table switch and planned-cost
     * import for revenue lines.
     */
    private RevenueService revenueService;
    /**
     * Used only by the logged-work and contributor-count endpoints, and always with the REVENUE
     * collection type.
     */
    private TeamService teamService;
    /**
     * Supplies the aggregated figures returned by the /summary endpoint.
     */
    private FolioOverviewService folioOverviewService;

    /**
     * The first four arguments go to the base class, which provides the getUser, getFolio and
     * getDatePickerHelper calls used below; the other four are stored for the handlers.
     */
    public RevenueResource(FolioUserService folioUserService,
                           FolioService folioService,
                           PortfolioService portfolioService,
                           DateFormattingService datePickerHelper,
                           ExpenseService expenseService,
                           RevenueService revenueService,
                           TeamService teamService,
                           FolioOverviewService folioOverviewService) {
        // super must run first, so the base helpers exist before the fields below are assigned.
        super(folioUserService, folioService, portfolioService, datePickerHelper);

        // These fields are assigned only here and are read later by the anonymous Callables, which
        // reach them through the enclosing instance.
        this.expenseService = expenseService;
        this.revenueService = revenueService;
        this.teamService = teamService;
        this.folioOverviewService = folioOverviewService;
    }


    @Path("{folioId}")
    @GET
    @AnonymousAllowed
    public Response getRevenue(@PathParam("folioId") Long folioId) {
        // Java evaluates the arguments left to right, so the user is looked up before the folio,
        // and that lookup still runs even if the folio lookup then fails.
        return createResponse(this.revenueService.getRevenue(getUser(), getFolio(folioId)));
    }


    /**
     * GET /revenue/{folioId}/range with startDate and endDate query strings. The date picker
     * helper parses both strings, and the requested range is clipped to the folio's own evaluation
     * period before revenue is computed.
     */
    @Path("{folioId}/range")
    @GET
    @AnonymousAllowed
    public Response getRevenueFor(@PathParam("folioId") Long folioId,
                                  @QueryParam("startDate") String startDate,
                                  @QueryParam("endDate") String endDate) {

        // Get evaluation period for folio
        FolioUser user = getUser();
        // The folio has to be loaded before the period is built, because its evaluation period
        // bounds the requested range.
        Folio folio = getFolio(folioId);
        // Only the overlap of the two ranges reaches the service. For example, an evaluation
        // period over days 10 to 50 and a request for days 30 to 80 give days 30 to 50.
        Period evaluationPeriod = folio.getEvaluationPeriod().intersect(new Period(getDatePickerHelper().parseToDate(startDate),
                getDatePickerHelper().parseToDate(endDate)));

        // The user and folio fetched above are reused here rather than looked up a second time.
        return createResponse(this.revenueService.getRevenueFor(user, folio, evaluationPeriod));

    }


    /**
     * GET /revenue/{folioId}/summary. folioId is declared final so the anonymous Callable below
     * can capture it; every deferred handler in this class follows the same pattern.
     */
    @Path("{folioId}/summary")
    @GET
    @AnonymousAllowed
    public Response getRevenueSummary(@PathParam("folioId") final Long folioId) {
        // A new Callable is made for each request and holds nothing beyond the captured folioId
        // and the enclosing resource.
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        // The folio lookup runs inside call(), so a failed lookup propagates out
                        // of call() to whoever invokes it, not out of getRevenueSummary itself.
                        Folio folio = getFolio(folioId);
                        // The summary comes from FolioOverviewService rather than RevenueService.
                        return createResponse(folioOverviewService.getRevenueSummaryFor(getUser(), folio));
                    }
                });
    }


    /**
     * GET /revenue/worklogs/{folioId}. Here the literal segment comes before the id, whereas most
     * other paths in this class start with the id.
     */
    @AnonymousAllowed
    @Path("/worklogs/{folioId}")
    @GET
    public Response getJIRALoggedWork(@PathParam("folioId") final Long folioId) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        // TeamService takes the collection type as an argument, and this resource
                        // always passes REVENUE.
                        return createResponse(teamService.getJIRALoggedWork(getUser(), getFolio(folioId), ExpenditureCollectionType.REVENUE));
                    }
                });
    }


    /**
     * GET /revenue/contributor/{folioId}. It returns the contributor count from TeamService, again
     * for the REVENUE collection type.
     */
    @AnonymousAllowed
    @Path("/contributor/{folioId}")
    @GET
    public Response getContributorCount(@PathParam("folioId") final Long folioId) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        return createResponse(teamService.getContributorCount(getUser(), getFolio(folioId), ExpenditureCollectionType.REVENUE));
                    }
                });
    }


    @Path("/{folioId}/expense")
    @POST
    public Response addRevenue(@PathParam("folioId") final Long folioId,
                               final ExpenseEditEntry request) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        // The flag is set on the deserialized request object itself and overrides
                        // whatever the JSON carried, so the service always receives an actual
                        // entry.
                        request.actual = true;

                        // Create an entry with information about the user performing this update.
                        FolioUser user = getUser();
                        // The reporter is always replaced with the caller on create. The update
                        // handlers keep whatever reporter the request carries.
                        request.reporter = UserEntry.create(user);

                        // The user who became the reporter is the same user passed to the service,
                        // so the two always match.
                        return createResponse(revenueService.addRevenue(user,
                                getFolio(folioId),
                                request));
                    }
                });
    }


    /**
     * PUT on the same path edits an existing expense-style revenue line. No id is taken from the
     * path, so whatever identifies the line has to travel in the body.
     */
    @Path("/{folioId}/expense")
    @PUT
    public Response updateRevenue(@PathParam("folioId") final Long folioId,
                                  final ExpenseEditEntry request) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        // Overrides the client's value, as on create. No reporter is stamped here.
                        request.actual = true;

                        return createResponse(revenueService.updateRevenue(getUser(),
                                getFolio(folioId),
                                request));
                    }
                });
    }


    /**
     * POST /revenue/{folioId}/position adds consulting revenue as a position rather than a flat
     * expense. It stamps the actual flag and the reporter the same way addRevenue does.
     */
    @Path("/{folioId}/position")
    @POST
    public Response addConsultingRevenue(@PathParam("folioId") final Long folioId,
                                         final PositionEditEntry request) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        request.actual = true;

                        // Create an entry with information about the user performing this update.
                        FolioUser user = getUser();
                        request.reporter = UserEntry.create(user);

                        return createResponse(revenueService.addConsultingRevenue(user,
                                getFolio(folioId),
                                request));
                    }
                });
    }


    /**
     * The PUT counterpart for consulting revenue. Like updateRevenue, it forces only the actual
     * flag and keeps the request's reporter.
     */
    @Path("/{folioId}/position")
    @PUT
    public Response updateConsultingRevenue(@PathParam("folioId") final Long folioId,
                                            final PositionEditEntry request) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        request.actual = true;

                        return createResponse(revenueService.updateConsultingRevenue(getUser(),
                                getFolio(folioId),
                                request));
                    }
                });
    }


    /**
     * PUT /revenue/{folioId}/position/{positionId}/rate switches rate-table pricing for one
     * consulting position. The position id comes from the path, and isApplyingUserRates is the
     * only body field passed on to the service.
     */
    @Path("/{folioId}/position/{positionId}/rate")
    @PUT
    public Response setUsingPriceRateTableForConsultingRevenue(@PathParam("folioId") final Long folioId,
                                                               @PathParam("positionId") final Long positionId,
                                                               final PositionEditEntry request) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        request.actual = true;

                        return createResponse(revenueService.setUsingPriceRateTableForConsultingRevenue(getUser(),
                                getFolio(folioId),
                                positionId,
                                request.isApplyingUserRates));
                    }
                });
    }


    /**
     * Deletion uses POST to /remove/expenses. The revenues to delete are described by the
     * BudgetEntry body, not by an id in the path.
     */
    @Path("/{folioId}/remove/expenses")
    @POST
    public Response deleteRevenues(@PathParam("folioId") final Long folioId,
                                   final BudgetEntry expenses) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        return createResponse(revenueService.deleteRevenues(getUser(),
                                getFolio(folioId),
                                expenses));
                    }
                });
    }


    /**
     * GET costs to date for one position within a named expense category. The category path
     * segment must exactly match an ExpenseCategory constant name.
     */
    @Path("/{folioId}/{category}/position/{positionId}/costs")
    @GET
    @AnonymousAllowed
    public Response getPositionCostsToDate(@PathParam("folioId") final Long folioId,
                                           @PathParam("category") final String category,
                                           @PathParam("positionId") final Long positionId) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        Folio folio = getFolio(folioId);
                        // Enum valueOf is case-sensitive and throws IllegalArgumentException for a
                        // name with no matching constant. A mismatched category therefore fails
                        // inside call() and never reaches the service.
                        ExpenseCategory expenseCategory = ExpenseCategory.valueOf(category);
                        // The cut-off is the earlier of today and the folio's last active date. A
                        // folio that ended earlier is measured to its last active date, and one
                        // still active is measured to today, so the service never gets a cut-off
                        // later than today.
                        return createResponse(expenseService.getPositionCostsToDate(getUser(),
                                folio,
                                positionId,
                                expenseCategory,
                                DateUtils.earliest(TimeUtils.today(), folio.getLastActiveDate())));
                    }
                });
    }


    /**
     * The same lookup without a category. JAX-RS tells the two overloads apart by path, because
     * this one has no {category} segment.
     */
    @Path("/{folioId}/position/{positionId}/costs")
    @GET
    @AnonymousAllowed
    public Response getPositionCostsToDate(@PathParam("folioId") final Long folioId,
                                           @PathParam("positionId") final Long positionId) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        Folio folio = getFolio(folioId);
                        // Uses the same earlier-of cut-off as the category variant, so both
                        // lookups cover the same span.
                        return createResponse(expenseService.getPositionCostsToDate(getUser(),
                                folio,
                                positionId,
                                DateUtils.earliest(TimeUtils.today(), folio.getLastActiveDate())));
                    }
                });
    }


    /**
     * Costs to date for one expense-style line, identified by expenseId from the path, with the
     * same cut-off rule.
     */
    @Path("/{folioId}/expense/{expenseId}/costs")
    @GET
    @AnonymousAllowed
    public Response getExpenseCostsToDate(@PathParam("folioId") final Long folioId,
                                          @PathParam("expenseId") final Long expenseId) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        Folio folio = getFolio(folioId);
                        return createResponse(expenseService.getExpenseCostsToDate(getUser(),
                                folio,
                                expenseId,
                                DateUtils.earliest(TimeUtils.today(), folio.getLastActiveDate())));
                    }
                });
    }


    /**
     * PUT /revenue/update/type/{folioId}. This and the following handlers each change one
     * attribute of a revenue line through ExpenseService, with the folio id as the last path
     * segment.
     */
    @PUT
    @Path("/update/type/{folioId}")
    public Response updateType(@PathParam("folioId") final Long folioId,
                               final ExpenseEditEntry request) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        // ExpenseService receives only the user, the folio and this entry. These
                        // two forced flags are therefore the only way this resource marks the edit
                        // as actual revenue.
                        request.actual = true;
                        request.revenue = true;
                        return createResponse(expenseService.updateType(getUser(),
                                getFolio(folioId),
                                request));
                    }
                });
    }


    /**
     * The expense-style updateName. An overload with the same Java name takes a PositionEditEntry
     * and is mapped to /update/position/name.
     */
    @PUT
    @Path("/update/name/{folioId}")
    public Response updateName(@PathParam("folioId") final Long folioId,
                               final ExpenseEditEntry request) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        request.actual = true;
                        request.revenue = true;
                        return createResponse(expenseService.updateName(getUser(),
                                getFolio(folioId),
                                request));
                    }
                });
    }


    /**
     * Edits the amount of an expense-style revenue line, with both flags forced as above.
     */
    @PUT
    @Path("/update/amount/{folioId}")
    public Response updateAmount(@PathParam("folioId") final Long folioId,
                                 final ExpenseEditEntry request) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        request.actual = true;
                        request.revenue = true;
                        return createResponse(expenseService.updateAmount(getUser(),
                                getFolio(folioId),
                                request));
                    }
                });
    }


    /**
     * Edits the currency of an expense-style revenue line, with both flags forced as above.
     */
    @PUT
    @Path("/update/currency/{folioId}")
    public Response updateCurrency(@PathParam("folioId") final Long folioId,
                                   final ExpenseEditEntry request) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        request.actual = true;
                        request.revenue = true;
                        return createResponse(expenseService.updateCurrency(getUser(),
                                getFolio(folioId),
                                request));
                    }
                });
    }


    /**
     * Expense-style description edit. The PositionEditEntry overload lives under
     * /update/position/description.
     */
    @PUT
    @Path("/update/description/{folioId}")
    public Response updateDescription(@PathParam("folioId") final Long folioId,
                                      final ExpenseEditEntry request) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        request.actual = true;
                        request.revenue = true;
                        return createResponse(expenseService.updateDescription(getUser(),
                                getFolio(folioId),
                                request));
                    }
                });
    }


    /**
     * Expense-style account edit. The PositionEditEntry overload lives under
     * /update/position/account.
     */
    @PUT
    @Path("/update/account/{folioId}")
    public Response updateAccount(@PathParam("folioId") final Long folioId,
                                  final ExpenseEditEntry request) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        request.actual = true;
                        request.revenue = true;
                        return createResponse(expenseService.updateAccount(getUser(),
                                getFolio(folioId),
                                request));
                    }
                });
    }


    /**
     * Mapped to /update/firstdate and delegates to updateFirstPaymentDate, although the Java
     * method is named updatePaymentDate.
     */
    @PUT
    @Path("/update/firstdate/{folioId}")
    public Response updatePaymentDate(@PathParam("folioId") final Long folioId,
                                      final ExpenseEditEntry request) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        request.actual = true;
                        request.revenue = true;
                        return createResponse(expenseService.updateFirstPaymentDate(getUser(),
                                getFolio(folioId),
                                request));
                    }
                });
    }


    /**
     * Mapped to /update/lastdate and delegates to updateLastPaymentDate for an expense-style line.
     */
    @PUT
    @Path("/update/lastdate/{folioId}")
    public Response updateLastPaymentDate(@PathParam("folioId") final Long folioId,
                                          final ExpenseEditEntry request) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        request.actual = true;
                        request.revenue = true;
                        return createResponse(expenseService.updateLastPaymentDate(getUser(),
                                getFolio(folioId),
                                request));
                    }
                });
    }


    /**
     * PUT /revenue/update/role/{folioId}. From here on the edits take a PositionEditEntry, and its
     * actual and revenue flags are forced the same way.
     */
    @PUT
    @Path("/update/role/{folioId}")
    public Response updateRole(@PathParam("folioId") final Long folioId,
                               final PositionEditEntry request) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        request.actual = true;
                        request.revenue = true;
                        return createResponse(expenseService.updateRole(getUser(),
                                getFolio(folioId),
                                request));
                    }
                });
    }


    /**
     * Position overload of updateName. It is told apart from the expense-style one by its
     * /update/position/name path and by its body type.
     */
    @PUT
    @Path("/update/position/name/{folioId}")
    public Response updateName(@PathParam("folioId") final Long folioId,
                               final PositionEditEntry request) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        request.actual = true;
                        request.revenue = true;
                        return createResponse(expenseService.updateName(getUser(),
                                getFolio(folioId),
                                request));
                    }
                });
    }


    /**
     * Edits the wage of a consulting position through ExpenseService.updateWage.
     */
    @PUT
    @Path("/update/wage/{folioId}")
    public Response updateWage(@PathParam("folioId") final Long folioId,
                               final PositionEditEntry request) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        request.actual = true;
                        request.revenue = true;
                        return createResponse(expenseService.updateWage(getUser(),
                                getFolio(folioId),
                                request));
                    }
                });
    }

    /**
     * Position overload of updateDescription, mapped to /update/position/description.
     */
    @PUT
    @Path("/update/position/description/{folioId}")
    public Response updateDescription(@PathParam("folioId") final Long folioId,
                                      final PositionEditEntry request) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        request.actual = true;
                        request.revenue = true;
                        return createResponse(expenseService.updateDescription(getUser(),
                                getFolio(folioId),
                                request));
                    }
                });
    }


    /**
     * Position overload of updateAccount, mapped to /update/position/account.
     */
    @PUT
    @Path("/update/position/account/{folioId}")
    public Response updateAccount(@PathParam("folioId") final Long folioId,
                                  final PositionEditEntry request) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        request.actual = true;
                        request.revenue = true;
                        return createResponse(expenseService.updateAccount(getUser(),
                                getFolio(folioId),
                                request));
                    }
                });
    }


    /**
     * Edits the position's OT rule through ExpenseService.updateOTRule, with both flags forced.
     */
    @PUT
    @Path("/update/otrule/{folioId}")
    public Response updateOTRule(@PathParam("folioId") final Long folioId,
                                 final PositionEditEntry request) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        request.actual = true;
                        request.revenue = true;
                        return createResponse(expenseService.updateOTRule(getUser(),
                                getFolio(folioId),
                                request));
                    }
                });
    }


    /**
     * Edits the position's workload scheme, with both flags forced.
     */
    @PUT
    @Path("/update/workload/{folioId}")
    public Response updateWorkloadScheme(@PathParam("folioId") final Long folioId,
                                         final PositionEditEntry request) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        request.actual = true;
                        request.revenue = true;
                        return createResponse(expenseService.updateWorkloadScheme(getUser(),
                                getFolio(folioId),
                                request));
                    }
                });
    }


    /**
     * Edits the position's holiday scheme, with both flags forced.
     */
    @PUT
    @Path("/update/holidays/{folioId}")
    public Response updateHolidayScheme(@PathParam("folioId") final Long folioId,
                                        final PositionEditEntry request) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        request.actual = true;
                        request.revenue = true;
                        return createResponse(expenseService.updateHolidayScheme(getUser(),
                                getFolio(folioId),
                                request));
                    }
                });
    }


    /**
     * The custom-field edit takes the line id from the path and a CustomFieldEntry body. Unlike
     * the field edits above, nothing in the request is changed before it goes to ExpenseService.
     */
    @PUT
    @Path("{folioId}/update/customfield/value/{expenseId}")
    public Response updateExpenseCustomField(@PathParam("folioId") final Long folioId,
                                             @PathParam("expenseId") final Long expenseId,
                                             final CustomFieldEntry request) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        return createResponse(expenseService.updateExpenseCustomField(getUser(),
                                getFolio(folioId),
                                expenseId,
                                request));
                    }
                });
    }

    /**
     * The same custom-field edit for a team member, identified by memberId from the path.
     */
    @PUT
    @Path("{folioId}/update/member/customfield/value/{memberId}")
    public Response updateMemberCustomField(@PathParam("folioId") final Long folioId,
                                            @PathParam("memberId") final Long memberId,
                                            final CustomFieldEntry request) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        return createResponse(expenseService.updateMemberCustomField(getUser(),
                                getFolio(folioId),
                                memberId,
                                request));
                    }
                });
    }


    /**
     * POST {folioId}/import/planned/costs passes a MarkupEntry to
     * RevenueService.importPlannedCosts. MarkupEntry is not imported, so Java resolves it from
     * this file's own package.
     */
    @Path("{folioId}/import/planned/costs")
    @POST
    public Response importPlannedCosts(@PathParam("folioId") final Long folioId,
                                       final MarkupEntry request) {
        return response(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        return createResponse(revenueService.importPlannedCosts(getUser(),
                                getFolio(folioId),
                                request));
                    }
                });
    }

}
