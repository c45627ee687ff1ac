/*
 * Serves test-support operations under /test/folio: cleaning up and seeding folio and issue data,
 * moving an issue through a transition, reading a folio and database details, adding a global
 * permission, creating a workload scheme, setting a baseline's creation date, listing Jira filters
 * for a project, and deleting a plan item. Each endpoint wraps its call in a Callable passed to
 * the inherited response method, gets the caller from getUser, and forwards request fields to
 * TestService, returning the result through createResponse. No endpoint here is marked
 * AnonymousAllowed.
 */
package com.pridedor.folio.web.rest.folio;

import com.google.common.collect.Maps;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.service.folio.TestService;
import com.pridedor.folio.web.rest.RestTemplate;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@Path("/test/folio")
@Consumes("application/json")
@Produces("application/json")
public class FolioTestResource extends AbstractFolioResource {
    private TestService testService;

    /**
     * Passes the shared services to AbstractFolioResource and keeps TestService, which every
     * endpoint here calls.
     */
    public FolioTestResource(FolioUserService folioUserService,
                             FolioService folioService,
                             PortfolioService portfolioService,
                             DateFormattingService datePickerHelper,
                             TestService testService) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
        this.testService = testService;
    }

    @DELETE
    @Path("/cleanup")
    public Response cleanUpFolioTestData() {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(testService.cleanUpTestData(getUser()));
            }
        });
    }

    @POST
    @Path("/setup/folios")
    public Response setupTestFolioData(final String request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(testService.setUpTestFoliosData(getUser(), request));
            }
        });
    }

    @POST
    @Path("/setup/issues")
    public Response setupTestIssueData(final String request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(testService.setUpTestIssuesData(getUser(), request));
            }
        });
    }

    @POST
    @Path("/issue/transition")
    public Response setTestIssueTransition(final IssueTransitionRequest request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(testService.setIssueTransition(getUser(), request));
            }
        });
    }

    @GET
    @Path("/{folioId}")
    public Response getTestFolio(@PathParam("folioId") final String folioId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // Converts the id with the inherited parseSafelyToLong and reads through
                // TestService rather than FolioService.
                return createResponse(testService.getFolio(getUser(), parseSafelyToLong(folioId)));
            }
        });
    }

    @GET
    @Path("/dbinfo")
    public Response getTestDbInfo() {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(testService.getTestDbInfo(getUser()));
            }
        });
    }

    @XmlRootElement
    public static class IssueTransitionRequest extends RestTemplate {
        @XmlElement
        public Long issueId;
        /**
         * A primitive, so it is 0 when the JSON leaves it out, while the boxed issueId would be
         * null.
         */
        @XmlElement
        public int transitionId;
        @XmlElement
        public String transitionDate;
    }

    @PUT
    @Path("/globalpermission")
    public Response addGlobalPermission(final GlobalPermissionRequest request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(testService.addGlobalPermission(getUser(), request.permission, request.group));
            }
        });
    }

    @POST
    @Path("/workload")
    public Response createWorkloadScheme(final WorkloadRequest request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // The JSON day list is first folded into a day-to-hours map by getDaysMap.
                return createResponse(testService.createWorkloadScheme(getUser(), request.name, request.getDaysMap()));
            }
        });
    }

    @PUT
    @Path("/baseline")
    public Response setBaselineCreationDate(final BaselineRequest request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(testService.setBaseLineCreationDate(getUser(), request.creationDate, request.baselineId));
            }
        });
    }

    @GET
    @Path("/filter{projectKey}")
    public Response getAllJiraFilters(@PathParam("projectKey") final String projectKey) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(testService.getAllJiraFilters(getUser(), projectKey));
            }
        });
    }

    @XmlRootElement
    public static class WorkloadRequest extends RestTemplate {
        @XmlElement
        public String name;
        @XmlElement
        public List<DayHours> days;

        /**
         * Maps each day to its hours. A repeated day keeps the later entry:
         * [{day:1,hours:8},{day:1,hours:6}] gives {1=6.0}. Null values are stored as they are,
         * since HashMap allows null keys and values.
         */
        Map<Integer, Double> getDaysMap() {
            Map<Integer, Double> daysMap = Maps.newHashMap();
            for (DayHours day : days) {
                daysMap.put(day.day, day.hours);
            }
            return daysMap;
        }
    }

    @XmlRootElement
    public static class DayHours extends RestTemplate {
        @XmlElement
        public Integer day;
        @XmlElement
        public Double hours;
    }

    @XmlRootElement
    public static class GlobalPermissionRequest extends RestTemplate {
        @XmlElement
        public String permission;
        @XmlElement
        public String group;
    }

    @XmlRootElement
    public static class BaselineRequest extends RestTemplate {
        @XmlElement
        public String creationDate;
        @XmlElement
        public Long baselineId;
    }

    /**
     * Reads its body on a DELETE request; teamId and user are forwarded as sent.
     */
    @DELETE
    @Path("/planitem")
    public Response deletePlanItem(final PlanItemRequest request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(testService.deletePlanItem(getUser(), request.teamId, request.user));
            }
        });
    }

    @XmlRootElement
    public static class PlanItemRequest extends RestTemplate {
        @XmlElement
        public Integer teamId;
        @XmlElement
        public String user;
    }
}
