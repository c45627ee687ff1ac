/*
 * JSON REST endpoints under /customfield that change issue fields tied to planning: the epic
 * status of an issue, and which allocation's iteration a set of issues belongs to. Each method
 * hands its input to one injected service and turns an invalid ServiceOutcome into an error
 * response through RestUtil; on success it returns an empty 200. Updating the iteration first
 * looks up the allocation, so the iteration service only receives an allocation that was found.
 * Removal needs no allocation and sends the listed issues to the backlog.
 */
package com.pridedor.jira.plan.core.rest;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AllocationService;
import com.pridedor.jira.plan.core.api.IterationService;
import com.pridedor.jira.plan.core.service.EpicStatusService;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.service.RestUtil;

import java.util.List;

import javax.annotation.Nonnull;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

@Path("/customfield")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class CustomFieldResource {

    private final AllocationService allocationService;
    private final I18nResources i18nResources;
    private final IterationService iterationService;
    private final EpicStatusService epicStatusService;

    @Autowired
    public CustomFieldResource(final AllocationService allocationService, final I18nResources i18nResources, final IterationService iterationService,
        EpicStatusService epicStatusService) {
        this.allocationService = allocationService;
        this.i18nResources = i18nResources;
        this.iterationService = iterationService;
        this.epicStatusService = epicStatusService;
    }

    @POST
    @Path("issue/{idOrKey}/epicStatus/{epicStatus}")
    public Response changeEpicStatus(@PathParam("idOrKey") String idOrKey, @PathParam("epicStatus") String epicStatus) {
        // The service reports through a ServiceOutcome rather than by throwing. Its String value
        // is not used: only its validity decides between an error response built from the
        // outcome's own errors and an empty 200.
        ServiceOutcome<String> status = epicStatusService.changeEpicStatus(idOrKey, epicStatus);

        if (!status.isValid()) {
            return RestUtil.createErrorResponse(status);
        }
        return Response.ok().build();
    }

    @PUT
    @Path("/iteration/{allocationId}")
    public Response updateIterationCustomField(
            @PathParam("allocationId") int allocationId,
            @Nonnull @QueryParam("issueKeys") List<String> issueKeys) {
        // A fresh error collection is built here instead of forwarding the lookup's errors. A
        // failed lookup is therefore always reported as one localized "allocation" field error
        // with VALIDATION_FAILED, whatever reason the lookup gave.
        ErrorCollection errors = new SimpleErrorCollection();
        ServiceOutcome<Allocation> allocationServiceOutcome = allocationService.getAllocation(allocationId);
        if (!allocationServiceOutcome.isValid()) {
            errors.addError("allocation", i18nResources.getText("tempo-planning-api.allocation.not.found"));
            return RestUtil.createErrorResponse(errors, ErrorCollection.Reason.VALIDATION_FAILED);
        }

        // The list of added issue keys is not sent back to the caller. A failed outcome from the
        // iteration service is reported as SERVER_ERROR with the service's own errors.
        ServiceOutcome<List<String>> addedIssues = iterationService.addIssuesToIteration(allocationServiceOutcome.get(), issueKeys);
        if (!addedIssues.isValid()) {
            return RestUtil.createErrorResponse(addedIssues.getErrorCollection(), ErrorCollection.Reason.SERVER_ERROR);
        }
        return Response.ok().build();
    }

    @DELETE
    @Path("/iteration/")
    public Response removeIterationCustomField(@Nonnull @QueryParam("issueKeys") List<String> issueKeys) {
        // No allocation is looked up on this path. The issue keys alone go to moveIssuesToBacklog,
        // and a failed outcome becomes a SERVER_ERROR response carrying the service's errors.
        ServiceOutcome<List<String>> movedIssues = iterationService.moveIssuesToBacklog(issueKeys);
        if (!movedIssues.isValid()) {
            return RestUtil.createErrorResponse(movedIssues.getErrorCollection(), ErrorCollection.Reason.SERVER_ERROR);
        }
        return Response.ok().build();
    }
}
