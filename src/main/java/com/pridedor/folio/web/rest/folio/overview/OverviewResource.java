/*
 * Exposes three read-only GET endpoints under /overview, each taking a folio id from the path and
 * answering JSON. Each handler wraps its work in a Callable passed to the inherited response
 * method. Inside the Callable it resolves the current user and the folio through the inherited
 * getUser and getFolio, asks one service for the data and wraps the result with createResponse.
 * The first two endpoints are deprecated, and the third returns the folio timeline summary. All
 * three carry AnonymousAllowed.
 */
package com.pridedor.folio.web.rest.folio.overview;

import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioOverviewService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.OverviewService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.service.api.report.SteeringCommitteeService;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;
import com.pridedor.folio.web.rest.folio.report.steeringcommittee.SteeringCommitteeParamEntry;

import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("/overview")
@Consumes({"application/json"})
@Produces({"application/json"})
public class OverviewResource extends AbstractFolioResource {
    // Set once in the constructor; each of these services backs exactly one endpoint below.
    private FolioOverviewService folioOverviewService;
    private SteeringCommitteeService steeringCommitteeService;
    private OverviewService overviewService;

    // The first four services go to the parent resource, which provides getUser, getFolio and
    // getDatePickerHelper to the handlers.
    public OverviewResource(FolioUserService folioUserService,
                            FolioService folioService,
                            PortfolioService portfolioService,
                            DateFormattingService datePickerHelper,
                            FolioOverviewService folioOverviewService,
                            SteeringCommitteeService steeringCommitteeService,
                            OverviewService overviewService) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
        this.folioOverviewService = folioOverviewService;
        this.steeringCommitteeService = steeringCommitteeService;
        this.overviewService = overviewService;
    }

    @Deprecated
    @GET
    @Path("{folioId}")
    @AnonymousAllowed
    public Response getOverview(@PathParam("folioId") final Long folioId) {

        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // Only the evaluation date is set. It is today's date turned into a string by the
                // date helper, so the report is evaluated as of the call.
                SteeringCommitteeParamEntry reportParameters = new SteeringCommitteeParamEntry();
                reportParameters.evaluationDate = getDatePickerHelper().parseDateToString(TimeUtils.today());

                // Despite the endpoint's name, this returns the steering committee report for the
                // folio.
                return createResponse(steeringCommitteeService.getReport(getUser(), getFolio(folioId), reportParameters));
            }
        });
    }

    @Deprecated
    @GET
    @Path("/folio/time/{folioId}")
    @AnonymousAllowed
    public Response getTimelineRelatedInformation(@PathParam("folioId") final Long folioId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // Delegates to the overview service's portfolio timeline information for this user
                // and folio.
                return createResponse(overviewService.getPortfolioTimelineInfoFor(getUser(), getFolio(folioId)));
            }
        });
    }


    @GET
    @Path("/folio/timeline/{folioId}")
    @AnonymousAllowed
    public Response getFolioTimelineOverview(@PathParam("folioId") final Long folioId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // Returns the timeline summary from the folio overview service for this user and
                // folio.
                return createResponse(folioOverviewService.getTimelineSummary(getUser(), getFolio(folioId)));
            }
        });
    }
}
