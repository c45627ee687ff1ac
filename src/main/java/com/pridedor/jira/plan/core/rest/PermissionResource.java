/*
 * Read-only endpoints that answer planning-permission questions: whether planning is permitted for
 * a given team, and which users may be planned on. Both hand their input to
 * UserPlanPermissionService. The user list is converted to UserBeans, with avatar URLs supplied by
 * UserAvatarService.
 */
package com.pridedor.jira.plan.core.rest;

import com.pridedor.jira.plan.core.service.UserPlanPermissionService;
import com.pridedor.platform.api.user.UserAvatarService;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

@Path("/permission")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class PermissionResource {

    private final UserPlanPermissionService userPlanPermissionService;
    private final UserAvatarService userAvatarService;

    @Autowired
    public PermissionResource(UserPlanPermissionService userPlanPermissionService, UserAvatarService userAvatarService) {
        this.userPlanPermissionService = userPlanPermissionService;
        this.userAvatarService = userAvatarService;
    }

    @GET
    @Path("/team/{teamId}/has-plan-permission")
    public Response getTeamPlanPermission(@PathParam("teamId") int teamId) {
        return Response.ok(userPlanPermissionService.hasTeamPlanPermission(teamId)).build();
    }

    @GET
    @Path("/users/for-plan-permission")
    public Response getUsersPermittedToPlanOn(@QueryParam("expandGroups") boolean expand) {
        // When expandGroups is absent, JAX-RS binds false, so groups are not expanded unless the
        // caller asks. The flag goes unchanged to the service.
        return Response.ok(UserBean.userListToBeans(userPlanPermissionService.getPermittedPlannees(expand), userAvatarService)).build();
    }
}
