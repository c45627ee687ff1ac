/*
 * REST endpoints under /plan for creating, updating, trimming a day from, and searching plans.
 * PlanMapper or PlanSearchParamsMapper converts each request bean into service input.
 * PlanningService or PlanSearchService does the work, and PlanMapper turns the resulting
 * allocations or plan logs back into beans for the JSON response.
 */
package com.pridedor.jira.plan.core.rest;

import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.PlanLog;
import com.pridedor.jira.plan.core.api.PlanningService;
import com.pridedor.jira.plan.core.rest.api.PlanBean;
import com.pridedor.jira.plan.core.rest.api.PlanSearchBean;
import com.pridedor.jira.plan.core.rest.mapper.PlanMapper;
import com.pridedor.jira.plan.core.rest.mapper.PlanSearchParamsMapper;
import com.pridedor.jira.plan.core.search.api.PlanSearchService;

import java.util.List;

import javax.annotation.Nonnull;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

@Path("/plan")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class PlanResource {
    private final PlanningService planningService;
    private final PlanSearchService searchService;
    private final PlanMapper planMapper;
    private final PlanSearchParamsMapper planSearchParamsMapper;

    @Autowired
    public PlanResource(PlanningService planningService, PlanSearchService searchService,
                        PlanMapper planMapper, PlanSearchParamsMapper planSearchParamsMapper) {
        this.planningService = planningService;
        this.searchService = searchService;
        this.planMapper = planMapper;
        this.planSearchParamsMapper = planSearchParamsMapper;
    }

    @POST
    public Response postPlan(@Nonnull PlanBean bean) {
        // Creation yields one allocation while an update yields a list, so toPlanLogBeans is
        // called with a single Allocation here and with a list in updatePlan.
        Allocation allocation = planningService.createPlan(planMapper.toAllocation(bean));
        return Response.ok(planMapper.toPlanLogBeans(allocation)).build();
    }

    @PUT
    public Response updatePlan(@Nonnull PlanBean bean) {
        List<Allocation> allocations = planningService.updatePlan(planMapper.toPlanUpdateParams(bean));
        return Response.ok(planMapper.toPlanLogBeans(allocations)).build();
    }

    @PUT
    @Path("/remove/planLog/{planId}")
    public Response removePlanForDay(
            @PathParam("planId") int allocationId,
            @QueryParam("date") String date) {
        // The date query string goes unparsed to the service. An empty result is answered with 204
        // No Content instead of an empty array, so callers must handle a success with no body.
        List<Allocation> allocations = planningService.removeSingleDayFromPlan(allocationId, date);
        if (allocations.isEmpty()) {
            return Response.status(Response.Status.NO_CONTENT).build();
        } else {
            return Response.ok(planMapper.toPlanLogBeans(allocations)).build();
        }
    }

    @POST
    @Path("/search")
    public Response searchPlanLogs(PlanSearchBean searchBean) {
        // The mapped criteria select plan logs rather than allocations, so they are converted with
        // planLogsToBeans instead of toPlanLogBeans.
        List<PlanLog> planLogs = searchService.findPlanLogs(planSearchParamsMapper.convert(searchBean));
        return Response.ok(planMapper.planLogsToBeans(planLogs)).build();
    }
}
