/*
 * REST endpoints for plan approvals keyed by allocation id. They create, update and delete an
 * approval, report approve and edit rights for users, list reviewers for a user over a date range,
 * and search allocations awaiting review. PlanApprovalMapper turns input beans into PlanApproval
 * objects for PlanApprovalService, and results go back through the mappers or as UserBeans with
 * avatar URLs. Both reviewer lookups share getDurationOrToday, which falls back to the current day
 * from SystemTime, and toUserBeans for output.
 */
package com.pridedor.jira.plan.core.rest;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.core.rest.api.RestHelper;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AllocationService;
import com.pridedor.jira.plan.core.api.PlannerPermissionService;
import com.pridedor.jira.plan.core.approvals.PlanApproval;
import com.pridedor.jira.plan.core.approvals.PlanApprovalSearchFactory;
import com.pridedor.jira.plan.core.approvals.PlanApprovalSearchParams;
import com.pridedor.jira.plan.core.approvals.PlanApprovalService;
import com.pridedor.jira.plan.core.approvals.PlanPermissionBean;
import com.pridedor.jira.plan.core.rest.api.PlanApprovalInputBean;
import com.pridedor.jira.plan.core.rest.api.PlanApprovalSearchBean;
import com.pridedor.jira.plan.core.rest.mapper.AllocationMapper;
import com.pridedor.jira.plan.core.rest.mapper.PlanApprovalMapper;
import com.pridedor.pgp.TempoPermission;
import com.pridedor.platform.api.service.RestUtil;
import com.pridedor.platform.api.time.SystemTime;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAvatarService;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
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

import org.springframework.beans.factory.annotation.Autowired;

@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@Path("/plan-approval")
public class PlanApprovalResource {

    private final PlanApprovalService planApprovalService;
    private final AllocationMapper allocationMapper;
    private final UserAvatarService userAvatarService;
    private final PlanApprovalMapper planApprovalMapper;
    private final AllocationService allocationService;
    private final PlannerPermissionService plannerPermissionService;
    private final SystemTime systemTime;

    @Autowired
    public PlanApprovalResource(PlanApprovalService planApprovalService, AllocationMapper allocationMapper, UserAvatarService userAvatarService,
                                PlanApprovalMapper planApprovalMapper, AllocationService allocationService,
                                PlannerPermissionService plannerPermissionService, SystemTime systemTime) {
        this.planApprovalService = planApprovalService;
        this.allocationMapper = allocationMapper;
        this.userAvatarService = userAvatarService;
        this.planApprovalMapper = planApprovalMapper;
        this.allocationService = allocationService;
        this.plannerPermissionService = plannerPermissionService;
        this.systemTime = systemTime;
    }

    @POST
    @Path("/{allocationId}")
    public Response createApproval(@PathParam("allocationId") int allocationId, @Nonnull PlanApprovalInputBean planApprovalInputBean) {
        // Unlike updateApproval, creation does not look up the allocation first. The id only goes
        // to the mapper, and the created approval is not returned in the response.
        PlanApproval planApproval = planApprovalMapper.fromBean(planApprovalInputBean, allocationId);
        planApprovalService.createPlanApproval(planApproval.getInputParams());
        return Response.ok().build();
    }

    @Path("/user/{userKey}/permission")
    @GET
    public Response getPlanPermissionsForUser(@PathParam("userKey") String userKey) {
        return Response.ok(getPlanPermissions(userKey)).build();
    }

    @Path("/user/permission")
    @GET
    public Response getPlanPermissionsForUsers(@QueryParam("user") List<String> users) {
        Map<String, PlanPermissionBean> planPermissionBeans = Maps.newHashMap();
        // Each user key gets one permission lookup. A key repeated in the query overwrites its
        // earlier entry, so the map holds one bean per distinct key. If no user parameter is sent,
        // JAX-RS supplies an empty list and the response is an empty JSON object.
        users.forEach(user -> planPermissionBeans.put(user, getPlanPermissions(user)));
        return Response.ok(planPermissionBeans).build();
    }

    private PlanPermissionBean getPlanPermissions(String userKey) {
        // Only the PLAN_APPROVE and PLAN_MANAGE entries of the returned map are copied into the
        // bean, as the approve right and the edit right.
        Map<TempoPermission, Boolean> permissions = plannerPermissionService.getUserPlanningPermissionsForMember(userKey);
        PlanPermissionBean bean = new PlanPermissionBean();
        bean.setCanApprovePlans(permissions.get(TempoPermission.PLAN_APPROVE));
        bean.setCanEditPlans(permissions.get(TempoPermission.PLAN_MANAGE));
        return bean;
    }

    @PUT
    @Path("/{allocationId}")
    public Response updateApproval(
            @PathParam("allocationId") int allocationId,
            @Nonnull PlanApprovalInputBean planApprovalInputBean) {

        // The allocation is fetched first so the service receives the loaded Allocation alongside
        // the input. If the lookup fails, its errors go back through RestUtil and no update is
        // attempted.
        ServiceOutcome<Allocation> allocation = allocationService.getAllocation(allocationId);
        if (allocation.isValid()) {
            PlanApproval planApproval = planApprovalMapper.fromBean(planApprovalInputBean, allocationId);
            // The input params reach the service with the path's allocation id applied through
            // withAllocationId, together with the loaded allocation. The returned approval is
            // mapped back to a bean for the response.
            PlanApproval updatedPlanApproval = planApprovalService
                    .updatePlanApproval(planApproval.getInputParams().withAllocationId(allocationId), allocation.get());
            return Response.ok(planApprovalMapper.toBean(updatedPlanApproval)).build();
        } else {
            return RestUtil.createErrorResponse(allocation);
        }
    }

    @DELETE
    @Path("/{allocationId}")
    public Response deleteApproval(@PathParam("allocationId") int allocationId) {
        // Deletion is keyed only by allocation id, with no prior lookup here. The answer is an
        // empty 200 unless the service throws.
        planApprovalService.deletePlanApproval(allocationId);
        return Response.ok().build();
    }

    @GET
    @Path("/reviewers/{userKey}")
    public Response getPlanReviewersForUser(
            @PathParam("userKey") String userKey,
            @Nullable @QueryParam("from") String from,
            @Nullable @QueryParam("to") String to) {

        // from and to are optional; getDurationOrToday decides the range when they do not parse
        // into one.
        List<UserBean> planReviewerBeans = getReviewers(userKey, getDurationOrToday(from, to));
        return Response.ok(planReviewerBeans).build();
    }

    @GET
    @Path("/reviewers/{userKey}/team/{teamId}")
    public Response getPlanReviewersForUserOnTeam(
            @PathParam("userKey") String userKey,
            @PathParam("teamId") int teamId,
            @Nullable @QueryParam("from") String from,
            @Nullable @QueryParam("to") String to) {

        // This works like getPlanReviewersForUser but is narrowed to one team; the int team id is
        // boxed to call the Integer overload of getReviewers.
        List<UserBean> planReviewerBeans = getReviewers(userKey, teamId, getDurationOrToday(from, to));
        return Response.ok(planReviewerBeans).build();
    }

    @POST
    @Path("/plans-for-review")
    public Response getPlansForReview(PlanApprovalSearchBean bean) {
        // POST is used for this search so the criteria travel in the JSON body. A static factory
        // converts the bean into search params, and the matching allocations are returned as
        // allocation beans.
        PlanApprovalSearchParams search = PlanApprovalSearchFactory.newSearchParams(bean);
        List<Allocation> allocations = planApprovalService.getPlanAllocationsForReview(search);
        return Response.ok(allocationMapper.toAllocationBeans(allocations)).build();
    }

    private LocalDateRange getDurationOrToday(String from, String to) {
        // RestHelper parses from and to into a bounded range. Whenever it returns null, the result
        // is a one-day range at the current time taken from SystemTime rather than the JVM clock.
        LocalDateRange duration = RestHelper.parseDurationToBoundedDateRange(from, to, true);
        if (duration != null) {
            return duration;
        }
        return LocalDateRange.oneDay(systemTime.currentSystemTime());
    }

    /**
     * The two getReviewers overloads differ only in whether a team id narrows the service query;
     * both convert their result through toUserBeans.
     */
    private List<UserBean> getReviewers(String userKey, Integer teamId, LocalDateRange duration) {
        List<TempoUser> planReviewersForUser = planApprovalService.getPlanReviewersForUser(userKey, teamId, duration);
        return toUserBeans(planReviewersForUser);
    }

    private List<UserBean> getReviewers(String userKey, LocalDateRange duration) {
        List<TempoUser> planReviewersForUser = planApprovalService.getPlanReviewersForUser(userKey, duration);
        return toUserBeans(planReviewersForUser);
    }

    private List<UserBean> toUserBeans(List<TempoUser> planReviewersForUser) {
        List<UserBean> planReviewerBeans = Lists.newArrayList();
        for(TempoUser user : planReviewersForUser) {
            // Each reviewer gets one avatar call, using the variant without a permission check.
            // The output keeps the service's order.
            planReviewerBeans.add(new UserBean(user, userAvatarService.getAvatarUrlNoPermCheck(user)));
        }
        return planReviewerBeans;
    }

}
