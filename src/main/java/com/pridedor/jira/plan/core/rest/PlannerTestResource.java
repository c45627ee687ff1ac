/*
 * Provides two test-support REST endpoints that delegate to the test planner service for the
 * authenticated user. One deletes test data and the other reports database information; both
 * attach the same CacheControl instance.
 */
package com.pridedor.jira.plan.core.rest;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.service.jira.DatabaseInfoForTest;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.ResultEntry;
import com.pridedor.jira.plan.core.service.TestPlannerService;
import com.pridedor.platform.api.service.RestUtil;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Response;

@Path("/test")
public class PlannerTestResource {

    /**
     * Built with the JAX-RS defaults and not changed afterwards; both endpoints attach this same
     * instance to their responses.
     */
    private final static CacheControl NO_CACHE = new CacheControl();

    private final TestPlannerService testPlannerService;
    private final UserAuthenticationContext auth;

    public PlannerTestResource(TestPlannerService testPlannerService, UserAuthenticationContext auth) {
        this.testPlannerService = testPlannerService;
        this.auth = auth;
    }

    @DELETE
    @Path("/cleanup")
    public Response cleanUpTestData() {
        // The response is 204 with no body no matter what the cleanup call returns; only an
        // exception thrown from it changes the outcome.
        testPlannerService.cleanUpTestData(auth.getAuthenticatedUser());
        return Response.noContent().cacheControl(NO_CACHE).build();
    }

    @GET
    @Path("/dbinfo")
    public Response getTestDbInfo() {
        ServiceOutcome<DatabaseInfoForTest> testDbInfo = testPlannerService.getTestDbInfo(auth.getAuthenticatedUser());
        // A valid outcome is wrapped in a success ResultEntry; otherwise RestUtil builds the error
        // response from the outcome's errors.
        if (testDbInfo.isValid()) {
            return createOkResponse(ResultEntry.success(testDbInfo.getReturnedValue()));
        }
        return RestUtil.createErrorResponse(testDbInfo);
    }

    private Response createOkResponse(RestTemplate entity) {
        return Response.ok(entity).cacheControl(NO_CACHE).build();
    }

}
