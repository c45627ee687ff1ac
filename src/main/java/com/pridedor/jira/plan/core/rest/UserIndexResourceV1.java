/*
 * Provides REST endpoints over the user index. Two deprecated searches build
 * UserIndexSearchParams, one from a posted bean and one from query parameters. A third deprecated
 * call reindexes all users, and a suggestions call returns the users from the history service as
 * UserBeans. Search results and suggestions go out as the entity of a 200 response with no further
 * checks.
 */
package com.pridedor.jira.plan.core.rest;

import com.pridedor.jira.plan.core.api.UserHistoryService;
import com.pridedor.platform.api.user.UserAvatarService;
import com.pridedor.team.indexing.UserIndexSearchParams;
import com.pridedor.team.indexing.UserIndexSearchService;
import com.pridedor.team.indexing.UserIndexWriteService;

import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

@Path("/indexing")
@Produces({ MediaType.APPLICATION_JSON })
@Consumes({ MediaType.APPLICATION_JSON })
public class UserIndexResourceV1 {

    private final UserIndexSearchService userIndexSearchService;
    private final UserIndexWriteService userIndexWriteService;
    private final UserHistoryService userHistoryService;
    private final UserAvatarService userAvatarService;

    @Autowired
    public UserIndexResourceV1(
            final UserIndexSearchService userIndexSearchService,
            final UserIndexWriteService userIndexWriteService,
            final UserHistoryService userHistoryService,
            final UserAvatarService userAvatarService) {
        this.userIndexSearchService = userIndexSearchService;
        this.userIndexWriteService = userIndexWriteService;
        this.userHistoryService = userHistoryService;
        this.userAvatarService = userAvatarService;
    }

    @Deprecated
    @POST
    @Path("/search/users")
    public Response getUsersForSearch(
            UserIndexSearchBeanV1 searchBean) {
        // Starts from empty params so a missing body still runs a search; a present body replaces
        // them entirely with the result of toUserIndexParams.
        UserIndexSearchParams searchParams = new UserIndexSearchParams();
        if (null != searchBean) {
            searchParams = searchBean.toUserIndexParams();
        }

        return Response.ok(userIndexSearchService.getUserInfo(searchParams)).build();
    }

    @Deprecated
    @GET
    @Path("/users")
    public Response getUsersForSearch(
            @QueryParam("from") String from,
            @QueryParam("to") String to,
            @QueryParam("userNames") Set<String> userNames,
            @QueryParam("groupNames") Set<String> groupNames,
            @QueryParam("roleNames") Set<String> roleNames,
            @QueryParam("teamNames") Set<String> teamNames,
            @QueryParam("startAt") int startAt,
            @QueryParam("maxResults") int maxResults) {

        // Absent query parameters arrive as null strings, empty sets, and 0 for startAt and
        // maxResults, as JAX-RS supplies for primitives, and are passed on unchanged.
        UserIndexSearchParams searchParams = new UserIndexSearchParams()
                .withFrom(from)
                .withTo(to)
                .withUserNames(userNames)
                .withGroupNames(groupNames)
                .withRoleNames(roleNames)
                .withTeamNames(teamNames)
                .withStartAt(startAt)
                .withMaxResults(maxResults);

        return Response.ok(userIndexSearchService.getUserInfo(searchParams)).build();
    }

    @Deprecated
    @POST
    @Path("/users")
    public Response indexUsers() {
        // Answers 200 with no body once indexAll returns.
        userIndexWriteService.indexAll();
        return Response.ok().build();
    }

    @GET
    @Path("/suggestions")
    public Response getUserSuggestions() {
        // The bean collection is a lazy view, so avatar lookups run when the response entity is
        // serialized.
        return Response.ok(UserBean.userListToBeans(userHistoryService.getUserHistory(), userAvatarService)).build();
    }
}
