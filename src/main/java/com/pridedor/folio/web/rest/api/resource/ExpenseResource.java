/*
 * Provides the /api/expense JSON endpoints that create, read, update and delete expenses and list
 * an expense's payments, all backed by ApiExpenseService. Every handler defers its work to a
 * Callable run by the inherited response method. Reads and updates return a ServiceOutcome of the
 * API Expense model, which createExpenseResponse wraps in an ExpenseResult. Delete, create and
 * payment lookups use the inherited createResponse instead.
 */
package com.pridedor.folio.web.rest.api.resource;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.web.rest.ResultEntry;
import com.pridedor.folio.web.rest.api.model.expense.Expense;
import com.pridedor.folio.web.rest.api.service.ApiExpenseService;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;

import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/api/expense")
@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON })
public class ExpenseResource extends AbstractFolioResource
{
	private ApiExpenseService expenseService;

	public ExpenseResource(FolioUserService folioUserService, FolioService folioService, PortfolioService portfolioService,
	        DateFormattingService datePickerHelper, ApiExpenseService expenseService)
	{
		super(folioUserService, folioService, portfolioService, datePickerHelper);
		this.expenseService = expenseService;
	}

	@DELETE
	@Path("{expenseId}")
	public Response deleteExpense(@PathParam("expenseId") final Long expenseId)
	{
		return response(new Callable<Response>()
			{
				public Response call() throws Exception
				{
					return createResponse(expenseService.deleteExpense(getUser(), expenseId));
				}
			});
	}

	@POST
	public Response addExpense(final Expense expense)
	{
		return response(new Callable<Response>()
			{
				public Response call() throws Exception
				{
					final FolioUser user = getUser();
					// The target folio is resolved from the body's folioId before the service is
					// called.
					final Folio folio = getFolio(expense.folioId);
					return createResponse(expenseService.addExpense(user, folio, expense));
				}
			});
	}

	@PUT
	public Response updateExpense(final Expense expense)
	{
		return response(new Callable<Response>()
			{
				public Response call() throws Exception
				{
					final FolioUser user = getUser();
					return createExpenseResponse(expenseService.updateExpense(user, expense));
				}
			});
	}

	@GET
	@Path("{expenseId}")
	public Response getExpense(@PathParam("expenseId") final Long expenseId)
	{
		return response(new Callable<Response>()
			{
				public Response call() throws Exception
				{
					return createExpenseResponse(expenseService.getExpense(getUser(), expenseId));
				}
			});
	}

	// Like the others, this endpoint calls getUser() and the service inside response().
	@GET
	@Path("{expenseId}/payments")
	public Response getPositionPayments(@PathParam("expenseId") final Long expenseId)
	{
		return response(new Callable<Response>()
			{
				public Response call() throws Exception
				{
					// The payments result goes through the generic createResponse, not the
					// ExpenseResult wrapping.
					return createResponse(expenseService.getExpensePayments(getUser(), expenseId));
				}
			});
	}

	private Response createExpenseResponse(ServiceOutcome<Expense> positionOutcome)
	{
		// A valid outcome returns the expense with status 200 and NO_CACHE cache control;
		// otherwise the outcome is passed to createErrorResponse.
		if (positionOutcome.isValid())
			return Response.ok(new ExpenseResult(positionOutcome)).cacheControl(NO_CACHE).build();
		else
			return createErrorResponse(positionOutcome);
	}

	public static class ExpenseResult extends ResultEntry<Expense>
	{
		/**
		 * This constructor runs only after isValid has passed, so get reads a successful outcome,
		 * and setSuccess stores the value as the result's payload.
		 */
		ExpenseResult(ServiceOutcome<Expense> outcome)
		{
			setSuccess(outcome.get());
		}
	}
}
