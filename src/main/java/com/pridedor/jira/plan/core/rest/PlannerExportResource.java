/*
 * Produces a planner export as text/csv for the authenticated user. The query parameters are
 * packed into a Properties object: team ids joined by commas, from and to when present, and the
 * allPlanTypes flag. That object goes to PlannerExportService with the fixed report name "Plans"
 * and the requested format, and the service's String result becomes the response body.
 */
package com.pridedor.jira.plan.core.rest;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.jira.plan.core.api.PlannerExportService;
import com.pridedor.platform.api.service.RestUtil;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import java.util.List;
import java.util.Properties;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

@Path("/planner/export")
public class PlannerExportResource {

    private final PlannerExportService plannerExportService;
    private final UserAuthenticationContext authContext;

    @Autowired
    public PlannerExportResource(PlannerExportService plannerExportService,
                                 UserAuthenticationContext authContext) {
        this.plannerExportService = plannerExportService;
        this.authContext = authContext;

    }

    @Path("/plans")
    @GET
    @Produces("text/csv")
    public Response export(
            @QueryParam("format") String reportFormat,
            @QueryParam("teamId") List<String> teamIds,
            @QueryParam("from") String from,
            @QueryParam("to") String to,
            @QueryParam("allPlanTypes") @DefaultValue("false") String allPlanTypes
    ) {

        // Without an authenticated user the request is rejected with VALIDATION_FAILED and an
        // empty error collection, before any parameter is used.
        TempoUser loggedInUser = authContext.getAuthenticatedUser();
        if (loggedInUser == null) {
            return RestUtil.createErrorResponse(new SimpleErrorCollection(), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        // Repeated teamId parameters become one comma-separated value, for example
        // teamId=3&teamId=7 gives "3,7".
        String commaSeparatedTeamIds = String.join(",", teamIds);
        Properties reportParameters = new Properties();
        reportParameters.setProperty("teamIds", commaSeparatedTeamIds);
        // Properties rejects null values, so a missing from or to is left unset and the export
        // answers that the date could not be determined.
        if (from != null) {
            reportParameters.setProperty("from", from);
        }
        if (to != null) {
            reportParameters.setProperty("to", to);
        }
        // allPlanTypes is forwarded as the raw string and is not parsed here. It defaults to
        // "false" when absent.
        reportParameters.setProperty("allPlanTypes", allPlanTypes);

        ServiceOutcome<String> dataExportOutcome = plannerExportService.exportReport(
                loggedInUser,
                "Plans",
                reportFormat,
                reportParameters);

        if (!dataExportOutcome.isValid()) {
            return RestUtil.createErrorResponse(dataExportOutcome);
        }

        // The service's returned String is sent as the body unchanged, under the text/csv type
        // declared on the method.
        return Response.ok(dataExportOutcome.getReturnedValue()).build();
    }
}
