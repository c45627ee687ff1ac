/*
 * Serves one read-only JSON endpoint at /api/overtimeRules that returns overtime rules for the
 * calling user. The handler defers its work into a Callable run by the inherited response helper,
 * resolves the user with getUser, and passes the ApiOvertimeRulesService result to createResponse.
 * The other constructor services are only forwarded to AbstractFolioResource.
 */
package com.pridedor.folio.web.rest.api.resource;

import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.web.rest.api.service.ApiOvertimeRulesService;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;

import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

@Path("/api/overtimeRules")
@Consumes(APPLICATION_JSON)
@Produces(APPLICATION_JSON)
public class OvertimeRulesResource extends AbstractFolioResource {

    private ApiOvertimeRulesService overtimeRulesService;

    public OvertimeRulesResource(FolioUserService folioUserService, FolioService folioService, PortfolioService portfolioService, DateFormattingService datePickerHelper, ApiOvertimeRulesService overtimeRulesService) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
        this.overtimeRulesService = overtimeRulesService;
    }

    @GET
    public Response getOvertimeRules() {
        // The endpoint takes no parameters, so the rules returned depend only on the current user.
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                return createResponse(overtimeRulesService.getOvertimeRules(user));
            }
        });
    }
}
