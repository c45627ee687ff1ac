/*
 * Serves the folio reporting endpoints under /report as JSON JAX-RS resources. Every endpoint
 * except the roles lookup wraps its work in a Callable and hands it to the inherited response
 * helper. Inside that Callable it resolves the current user and the folio from the path id, passes
 * both with the request parameters to one injected report service, and converts the returned
 * service outcome with createResponse. The resource keeps no per-request state: its fields are
 * services set once by the constructor. FolioReportEntry is the payload of the base endpoint and
 * carries a folio's date range and issue types.
 */
package com.pridedor.folio.web.rest.folio.report;

import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.service.api.report.BudgetVsActualReportService;
import com.pridedor.folio.service.api.report.EarnedValueReportService;
import com.pridedor.folio.service.api.report.ExpensesReportService;
import com.pridedor.folio.service.api.report.ForecastReportService;
import com.pridedor.folio.service.api.report.IndicesReportService;
import com.pridedor.folio.service.api.report.IssueCostReportService;
import com.pridedor.folio.service.api.report.ProfitabilityReportService;
import com.pridedor.folio.service.api.report.SteeringCommitteeService;
import com.pridedor.folio.service.api.report.WorkloadReportService;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;
import com.pridedor.folio.web.rest.folio.report.bva.BudgetVsActualReportParamEntry;
import com.pridedor.folio.web.rest.folio.report.earnedvalue.EarnedValueReportParametersEntry;
import com.pridedor.folio.web.rest.folio.report.expense.ReportParamEntry;
import com.pridedor.folio.web.rest.folio.report.forecast.ForecastReportParametersEntry;
import com.pridedor.folio.web.rest.folio.report.indices.IndicesParamEntry;
import com.pridedor.folio.web.rest.folio.report.profitability.ProfitabilityReportParametersEntry;
import com.pridedor.folio.web.rest.folio.report.scope.IssueCostReportParametersEntry;
import com.pridedor.folio.web.rest.folio.report.steeringcommittee.SteeringCommitteeParamEntry;
import com.pridedor.folio.web.rest.folio.report.workload.MemberRequest;
import com.pridedor.folio.web.rest.folio.report.workload.WorkloadParameterEntry;

import java.util.Set;
import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

@Path("/report")
@Consumes({ APPLICATION_JSON })
@Produces({ APPLICATION_JSON })
public class ReportResource extends AbstractFolioResource {

    // One service per report kind. Each is used by exactly one endpoint, except
    // workloadReportService, which also backs the roles and members lookups.
    private ExpensesReportService expensesReportService;
    private WorkloadReportService workloadReportService;
    private IndicesReportService indicesReportService;
    private BudgetVsActualReportService bvaReportService;
    private EarnedValueReportService earnedValueReportService;
    private ProfitabilityReportService profitabilityReportService;
    private IssueCostReportService issueCostReportService;
    private SteeringCommitteeService steeringCommitteeService;
    private ForecastReportService forecaseReportService;

    // Used only by the base report endpoint, to list the folio's issue types for the current user.
    private JIRAService jiraService;

    // Receives every collaborator through the constructor. The first four go to the superclass,
    // whose helpers getUser, getFolio and getDatePickerHelper the endpoints call.
    public ReportResource(FolioUserService folioUserService, FolioService folioService, PortfolioService portfolioService, DateFormattingService datePickerHelper, ExpensesReportService expensesReportService, WorkloadReportService workloadReportService, IndicesReportService indicesReportService, BudgetVsActualReportService bvaReportService, EarnedValueReportService earnedValueReportService, ProfitabilityReportService profitabilityReportService, IssueCostReportService issueCostReportService, SteeringCommitteeService steeringCommitteeService, ForecastReportService forecaseReportService, JIRAService jiraService) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
        this.expensesReportService = expensesReportService;
        this.workloadReportService = workloadReportService;
        this.indicesReportService = indicesReportService;
        this.bvaReportService = bvaReportService;
        this.earnedValueReportService = earnedValueReportService;
        this.profitabilityReportService = profitabilityReportService;
        this.issueCostReportService = issueCostReportService;
        this.steeringCommitteeService = steeringCommitteeService;
        this.forecaseReportService = forecaseReportService;
        this.jiraService = jiraService;
    }

    // GET /report/{folioId} returns the folio's start and end dates as formatted strings, plus its
    // issue types, without needing any request body.
    @GET
    @Path("{folioId}")
    @AnonymousAllowed
    public Response getReport(final @PathParam("folioId") Long folioId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // getFolio runs inside call(), so a failing lookup is raised from call() when the
                // response helper invokes it, not directly from getReport.
                Folio folio = getFolio(folioId);
                FolioReportEntry entry = new FolioReportEntry();
                entry.folioId = folioId;
                // Dates are turned into strings through the date formatting service before
                // serialization; folioName is not assigned by this endpoint.
                entry.startDate = getDatePickerHelper().parseDateToString(folio.getStartDate());
                entry.endDate = getDatePickerHelper().parseDateToString(folio.getEndDate());
                entry.issueTypes = jiraService.getIssueTypeList(getUser(), folio);
                // ServiceOutcomeImpl.ok wraps the locally built entry as a successful outcome, so
                // it goes through the same createResponse conversion as the outcomes the report
                // services return.
                return createResponse(ServiceOutcomeImpl.ok(entry));
            }
        });
    }

    // The POST endpoints take their parameters as a JSON body deserialized into the matching
    // parameter entry type. This one and the indices, workload and members endpoints are also open
    // to anonymous callers.
    @POST
    @Path("expenses/{folioId}")
    @AnonymousAllowed
    public Response getExpenseReport(final @PathParam("folioId") Long folioId, final ReportParamEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(expensesReportService.getReport(getUser(), getFolio(folioId), request));
            }
        });
    }

    @POST
    @Path("indices/{folioId}")
    @AnonymousAllowed
    public Response getIndicesReport(final @PathParam("folioId") Long folioId, final IndicesParamEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(indicesReportService.getReport(getUser(), getFolio(folioId), request));
            }
        });
    }

    // This endpoint, like the earned value, profitability, issue cost and forecast endpoints, has
    // no @AnonymousAllowed. The Atlassian REST layer therefore rejects unauthenticated calls
    // before this code runs.
    @POST
    @Path("bva/{folioId}")
    public Response getDetailedBudgetVsActualReport(@PathParam("folioId") Long folioId, final BudgetVsActualReportParamEntry reportParameters) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(bvaReportService.getReport(getUser(), getFolio(folioId), reportParameters));
            }
        });
    }

    @POST
    @Path("earnedvalue/{folioId}")
    public Response getEarnedValueReport(@PathParam("folioId") Long folioId, final EarnedValueReportParametersEntry reportParameters) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(earnedValueReportService.getReport(getUser(), getFolio(folioId), reportParameters));
            }
        });
    }

    // The steering committee report is a GET, so its parameters come from the query string and are
    // copied into a SteeringCommitteeParamEntry here. A query parameter that is left out arrives
    // as null and is passed on unchanged.
    @GET
    @Path("steering/{folioId}")
    @AnonymousAllowed
    public Response getSteeringCommitteeReport(@PathParam("folioId") Long folioId, @QueryParam("date") final String date, @QueryParam("referenceDate") final String referenceDateAsString, @QueryParam("label") final String label) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                SteeringCommitteeParamEntry steeringCommitteeParamEntry = new SteeringCommitteeParamEntry();
                steeringCommitteeParamEntry.evaluationDate = date;
                steeringCommitteeParamEntry.label = label;
                steeringCommitteeParamEntry.referenceDate = referenceDateAsString;
                // The user is resolved first and the folio is looked up inline, both inside the
                // Callable like the other endpoints.
                return createResponse(steeringCommitteeService.getReport(user, getFolio(folioId), steeringCommitteeParamEntry));
            }
        });
    }

    // Workload report; the same service also answers the roles and members lookups below it.
    @POST
    @Path("workload/{folioId}")
    @AnonymousAllowed
    public Response getWorkloadReport(final @PathParam("folioId") Long folioId, final WorkloadParameterEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(workloadReportService.getReport(getUser(), getFolio(folioId), request));
            }
        });
    }

    // Unlike every other endpoint, this one calls the service directly instead of through the
    // response helper. Any exception from getUser, getFolio or the service is thrown straight out
    // of this method rather than from a Callable.
    @GET
    @Path("workload/roles/{folioId}")
    @AnonymousAllowed
    public Response getRoles(final @PathParam("folioId") Long folioId) {
        return createResponse(workloadReportService.getRoles(getUser(), getFolio(folioId)));
    }

    // Only the roles field of the request body is read; it is passed with the user and folio to
    // the workload service's member lookup.
    @POST
    @Path("workload/members/{folioId}")
    @AnonymousAllowed
    public Response getMembers(final @PathParam("folioId") Long folioId, final MemberRequest request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(workloadReportService.getMembers(getUser(), getFolio(folioId), request.roles));
            }
        });
    }

    @POST
    @Path("profitability/{folioId}")
    public Response getProfitabilityReport(@PathParam("folioId") Long folioId, final ProfitabilityReportParametersEntry reportParameters) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(profitabilityReportService.getReport(getUser(), getFolio(folioId), reportParameters));
            }
        });
    }

    @POST
    @Path("issuesCost/{folioId}")
    public Response getIssuesCostReport(@PathParam("folioId") Long folioId, final IssueCostReportParametersEntry reportParameters) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(issueCostReportService.getReport(getUser(), getFolio(folioId), reportParameters));
            }
        });
    }

    @POST
    @Path("forecast/{folioId}")
    public Response getForecastReport(@PathParam("folioId") Long folioId, final ForecastReportParametersEntry reportParameters) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(forecaseReportService.getReport(getUser(), getFolio(folioId), reportParameters));
            }
        });
    }


    // Payload of the base report endpoint. issueTypes starts as an empty set, so it is never null
    // unless overwritten; getReport replaces it with the set returned by the JIRA service.
    @XmlRootElement
    public static class FolioReportEntry extends RestTemplate {
        @XmlElement
        public Long folioId;
        @XmlElement
        public String folioName;
        @XmlElement
        public String endDate;
        @XmlElement
        public String startDate;
        @XmlElement
        public Set<IssueTypeEntry> issueTypes = Sets.newHashSet();
    }
}
