/*
 * Registers a JSON REST resource at /costs that only wires dependencies: the first four services
 * are passed to AbstractFolioResource, BudgetService is stored in a field, and no endpoint methods
 * are declared in this class.
 */
package com.pridedor.folio.web.rest.folio.cost;

import com.pridedor.folio.service.api.BudgetService;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;

import javax.ws.rs.Consumes;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("/costs")
@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON })
public class CostsResource extends AbstractFolioResource
{
    private BudgetService budgetService;

    // Takes the same parameters as BudgetResource's constructor, minus TeamService and
    // ExpenseService.
    public CostsResource(FolioUserService folioUserService, FolioService folioService, PortfolioService portfolioService, DateFormattingService datePickerHelper, BudgetService budgetService)
    {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
        this.budgetService = budgetService;
    }
}
