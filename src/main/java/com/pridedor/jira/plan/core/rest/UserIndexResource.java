/*
 * Exposes user-index operations as JSON REST calls under /indexing, and each method hands its work
 * straight to an injected service. The two searches build UserIndexSearchParams, either from a
 * posted UserIndexSearchBean or, on the deprecated GET, from loose query parameters. They return
 * whatever UserIndexSearchService.getUserInfo yields. A POST on /users asks UserIndexWriteService
 * to rebuild the whole index, and /suggestions maps the user history into UserBean objects with
 * avatars. The resource holds no state beyond the four services set once in the constructor.
 */
package com.pridedor.jira.plan.core.rest;

import com.pridedor.jira.plan.core.api.UserHistoryService;
import com.pridedor.jira.plan.core.indexing.UserIndexSearchParams;
import com.pridedor.jira.plan.core.indexing.UserIndexSearchService;
import com.pridedor.jira.plan.core.indexing.UserIndexWriteService;
import com.pridedor.platform.api.user.UserAvatarService;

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

@Path ("/indexing")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class UserIndexResource {

	private final UserIndexSearchService userIndexSearchService;
	private final UserIndexWriteService userIndexWriteService;
    private final UserHistoryService userHistoryService;
    private final UserAvatarService userAvatarService;

    @Autowired
    public UserIndexResource(UserIndexSearchService userIndexSearchService, UserIndexWriteService userIndexWriteService, UserHistoryService userHistoryService, UserAvatarService userAvatarService) {
        this.userIndexSearchService = userIndexSearchService;
        this.userIndexWriteService = userIndexWriteService;
        this.userHistoryService = userHistoryService;
        this.userAvatarService = userAvatarService;
    }

    @POST
	@Path("/search/users")
	public Response getUsersForSearch(UserIndexSearchBean searchBean) {
		// A missing or null body still runs a search, using default params with no filters; a
		// present body replaces these params entirely.
		UserIndexSearchParams searchParams = new UserIndexSearchParams();
		if (searchBean != null) {
			searchParams = searchBean.toUserIndexParams();
		}
		return Response.ok(userIndexSearchService.getUserInfo(searchParams)).build();
	}

	@Deprecated
	@GET
	@Path("/users")
	public Response getUsersForSearch(@QueryParam("from") String from, @QueryParam("to") String to,
									  @QueryParam("userNames") Set<String> userNames, @QueryParam("groupNames") Set<String> groupNames,
									  @QueryParam("roleNames") Set<String> roleNames, @QueryParam("teamNames") Set<String> teamNames,
									  @QueryParam("startAt") int startAt, @QueryParam("maxResults") int maxResults) {
		// Unlike the POST search, this one filters by user and team names rather than by user keys
		// and team or role ids; a startAt or maxResults left out of the query arrives as 0.
		UserIndexSearchParams searchParams = new UserIndexSearchParams().withFrom(from).withTo(to).withUserNames(userNames).withGroupNames(groupNames).withRoleNames(roleNames).withTeamNames(teamNames).withStartAt(startAt).withMaxResults(maxResults);

		return Response.ok(userIndexSearchService.getUserInfo(searchParams)).build();
	}

	@POST
	@Path("/users")
	public Response indexUsers() {
		// The rebuild runs inside the request, so the empty 200 response goes out only after
		// indexAll returns.
		userIndexWriteService.indexAll();
		return Response.ok().build();
	}

    @GET
    @Path("/suggestions")
    public Response getUserSuggestions() {
        // The avatar service is passed along so each history entry can be turned into a UserBean
        // with its avatar.
        return Response.ok(UserBean.userListToBeans(userHistoryService.getUserHistory(), userAvatarService)).build();
    }
}
