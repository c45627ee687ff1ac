/*
 * Serves JSON GET requests under /tempo: a product license check, filtered lists of workload and
 * holiday schemes, and team details. Each endpoint builds its answer inside a Callable handed to
 * the inherited response method. The four services are injected through the constructor and only
 * read afterwards. Both scheme endpoints turn domain schemes into entry beans marked not editable.
 * Except for the license check, every endpoint is marked as allowing anonymous access.
 */
package com.pridedor.folio.web.rest.tempo;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.pridedor.core.holiday.api.HolidayScheme;
import com.pridedor.core.holiday.api.HolidayService;
import com.pridedor.core.license.api.LicenseService;
import com.pridedor.core.workload.api.WorkloadScheme;
import com.pridedor.core.workload.api.WorkloadService;
import com.pridedor.folio.service.api.ExternalTeamService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.web.rest.AbstractResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/tempo")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class TempoResource extends AbstractResource {

    /**
     * Set once in the constructor and never reassigned.
     */
    private WorkloadService workloadService;
    private HolidayService holidayService;
    private ExternalTeamService externalTeamService;
    private LicenseService licenseService;

    public TempoResource(FolioUserService folioUserService,
                         WorkloadService workloadService,
                         HolidayService holidayService,
                         ExternalTeamService externalTeamService,
                         LicenseService licenseService) {
        super(folioUserService);
        this.workloadService = workloadService;
        this.holidayService = holidayService;
        this.externalTeamService = externalTeamService;
        this.licenseService = licenseService;
    }

    @GET
    @Path("/license/valid")
    public Response isProductLicensed(@QueryParam("productKey") final String productKey) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return Response.ok(licenseService.isPluginLicensed(productKey)).build();
            }
        });

    }

    @GET
    @Path("/scheme/workloads")
    @AnonymousAllowed
    public Response getWorkloadSchemes(@QueryParam("query") final String query) {
        // The anonymous Callable captures query, which is why the parameter is final.
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // A fresh list on each request; when nothing matches, the response is still 200
                // with an empty array.
                List<WorkloadSchemeEntry> workloadSchemeEntries = new ArrayList<WorkloadSchemeEntry>();
                for(WorkloadScheme workloadScheme : workloadService.getAllSchemes()) {
                    // A request without the query parameter leaves query null; a null or
                    // empty query matches everything. Otherwise a case-insensitive substring match
                    // on the name, so "std" matches "Standard".
                    if (query == null || query.isEmpty() || workloadScheme.getName().toLowerCase().indexOf(query.toLowerCase()) >= 0) {
                        // Every entry is marked not editable, whatever scheme it came from.
                        WorkloadSchemeEntry workloadSchemeEntry = new WorkloadSchemeEntry(workloadScheme, false);
                        workloadSchemeEntries.add(workloadSchemeEntry);
                    }
                }
                return Response.ok(workloadSchemeEntries).build();
            }
        });

    }

    /**
     * Same filtering rules as the workload endpoint, including a null query matching everything.
     */
    @GET
    @Path("/scheme/holidays")
    @AnonymousAllowed
    public Response getHolidaySchemes(@QueryParam("query") final String query) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                List<HolidaySchemeEntry> holidaySchemeEntries = new ArrayList<HolidaySchemeEntry>();
                // When the outcome is not valid, the loop is skipped and the client gets 200 with
                // an empty list, with no error details.
                ServiceOutcome<Collection<HolidayScheme>> holidaySO = holidayService.getHolidaySchemes();
                if(holidaySO.isValid()) {
                    for(HolidayScheme holidayScheme : holidaySO.getReturnedValue()) {
                        if (query == null || query.isEmpty() || holidayScheme.getName().toLowerCase().indexOf(query.toLowerCase()) >= 0) {
                            HolidaySchemeEntry holidaySchemeEntry = new HolidaySchemeEntry(holidayScheme, false);
                            holidaySchemeEntries.add(holidaySchemeEntry);
                        }
                    }
                }
                return Response.ok(holidaySchemeEntries).build();
            }
        });
        
    }

    @GET
    @Path("/team/details/{teamId}")
    @AnonymousAllowed
    public Response getTeamDetails(@PathParam("teamId") final Integer teamId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // getOrNull yields null when no details are found, in which case the 200 response
                // carries no entity.
                return Response.ok(externalTeamService.getTempoTeamDetails(getUser(), teamId).getOrNull()).build();
            }
        });
    }
}
