/*
 * JAX-RS resource under /expenditure that consumes and produces JSON, with anonymous access
 * allowed. Its one POST endpoint takes a folio id from the path and a request body of types and
 * categories. It resolves the current user and the folio, then hands both with the body to
 * ExpenseService.getExpenditureTypesByCategories and wraps the result. The user, folio and
 * portfolio services and the date helper are passed on to AbstractFolioResource.
 */
package com.pridedor.folio.web.rest.folio;

import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.ExpenseService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;

import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/expenditure")
@AnonymousAllowed
@Consumes(MediaType.APPLICATION_JSON)
@Produces({MediaType.APPLICATION_JSON})
public class ExpenditureResource extends AbstractFolioResource {

    private ExpenseService expenseService;

    public ExpenditureResource(FolioUserService folioUserService, FolioService folioService, PortfolioService portfolioService, DateFormattingService datePickerHelper, ExpenseService expenseService) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
        this.expenseService = expenseService;
    }

    @POST
    @Path("/categories/types/{folioId}")
    @AnonymousAllowed
    public Response getExpenditureTypesByCategories(@PathParam("folioId") final Long folioId, final ExpenditureTypesRequestEntry expenditureTypesRequest) {
        // The lookup runs inside a Callable given to the inherited response helper, so getUser,
        // getFolio and the service call happen only when that helper invokes it, and any exception
        // is handled there.
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(expenseService.getExpenditureTypesByCategories(getUser(), getFolio(folioId), expenditureTypesRequest));
            }
        });
    }
}
