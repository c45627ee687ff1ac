/*
 * Serves folio operations as a JSON REST resource under /folio: reading, listing and suggesting
 * folios, creating, copying and sampling them, rescheduling with a preview, soft deletion with a
 * recycle bin, recovery and emptying, closing and reopening, and custom field updates and filters.
 * Every endpoint builds a Callable and hands it to the inherited response method, so its work runs
 * inside that wrapper. Inside, it takes the caller from getUser, turns any folio id into a Folio
 * with the inherited getFolio, delegates to FolioService, FolioEditService, FolioOverviewService
 * or SampleDataGenerator, and wraps the result with createResponse. The nested static classes are
 * the JSON bodies these endpoints read and return.
 */
package com.pridedor.folio.web.rest.folio;

import com.atlassian.annotations.PublicApi;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioEditService;
import com.pridedor.folio.service.api.FolioOverviewService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.service.api.SampleDataGenerator;
import com.pridedor.folio.service.portfolio.ByPartialName;
import com.pridedor.folio.web.client.agile.AgileEntry;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.tempo.HolidaySchemeEntry;
import com.pridedor.folio.web.rest.tempo.WorkloadSchemeEntry;

import java.util.List;
import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Endpoints marked AnonymousAllowed can be reached without a logged-in user; the others, mostly
 * ones that create or change data, need an authenticated caller.
 */
@Path("/folio")
@Consumes("application/json")
@Produces("application/json")
public class FolioResource extends AbstractFolioResource {
    /**
     * Suggestion limit used when the max query parameter is absent or not a number.
     */
    private static final int MAX_SUGGESTIONS = 10;

    private SampleDataGenerator sampleDataGenerator;
    private FolioEditService folioEditService;
    private FolioOverviewService folioOverviewService;

    /**
     * Spring injects the services. The first four go to AbstractFolioResource, which provides the
     * getUser, getFolio and getFolioService calls used by every endpoint below.
     */
    @Autowired
    public FolioResource(FolioUserService folioUserService,
                         FolioService folioService,
                         PortfolioService portfolioService,
                         DateFormattingService datePickerHelper,
                         SampleDataGenerator sampleDataGenerator,
                         FolioEditService folioEditService,
                         FolioOverviewService folioOverviewService) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
        this.sampleDataGenerator = sampleDataGenerator;
        this.folioEditService = folioEditService;
        this.folioOverviewService = folioOverviewService;
    }

    @PublicApi
    @GET
    @AnonymousAllowed
    @Path("/{folioId}")
    public Response getFolio(@PathParam("folioId") final String folioId) {
        // The id is bound as a String and converted by the inherited parseSafelyToLong. A
        // non-numeric path segment therefore reaches that helper rather than failing JAX-RS
        // conversion, which happens for the Long ids used elsewhere.
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(getFolioService().getFolioToDisplay(getUser(), parseSafelyToLong(folioId)));
            }
        });
    }

    @GET
    @AnonymousAllowed
    @Path("{folioId}/overview")
    public Response getFolioOverview(@PathParam("folioId") final Long folioId,
                                     @QueryParam("traffic") final Boolean trafficLights,
                                     @QueryParam("progress") final Boolean progress,
                                     @QueryParam("financial") final Boolean financials,
                                     @QueryParam("financialtrend") final Boolean financialsTrend,
                                     @QueryParam("staff") final Boolean staff,
                                     @QueryParam("extra") final Boolean additionalInfo,
                                     @QueryParam("notes") final Boolean notes) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // Each Boolean is null when its query parameter is absent and is passed unchanged
                // to overviewOptions, which decides what null means. For example,
                // ?traffic=true&notes=false gives true for trafficLights, false for notes and null
                // for the other five.
                return createResponse(folioOverviewService.getFolioOverview(getUser(), getFolio(folioId),
                        FolioOverviewService.OverviewOptions.overviewOptions(trafficLights, progress, financials, financialsTrend, staff, additionalInfo, notes)));
            }
        });
    }

    @GET
    @AnonymousAllowed
    @Path("/list")
    public Response getFolios() {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(getFolioService().getAllFolios(getUser()));
            }
        });
    }

    /**
     * Shares its Java name with the /list endpoint; JAX-RS tells the two apart only by path.
     */
    @GET
    @AnonymousAllowed
    @Path("/list/options")
    public Response getFolios(@QueryParam("query") final String query,
                              @QueryParam("max") final String maxResults) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // NumberUtils.toInt falls back to MAX_SUGGESTIONS when the text is null or
                // unparseable. So max=25 gives 25, while max=abc or no max gives 10.
                return createResponse(getFolioService().getFolioList(
                                getUser(),
                                new ByPartialName(query),
                                NumberUtils.toInt(maxResults, MAX_SUGGESTIONS)
                        )
                );
            }
        });
    }

    @GET
    @AnonymousAllowed
    @Path("/create/default")
    public Response getCreateDefault() {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(getFolioService().getFolioCreateDefaults(getUser()));
            }
        });
    }

    @POST
    @Path("/create")
    public Response createFolio(final FolioRequestEntry request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                // Replaces any owner sent in the body with the caller's key, so the owner of the
                // new folio comes from the session, not the client.
                request.ownerUserKey = getUser().getUserKey();
                return createResponse(getFolioService().create(user, request));
            }
        });
    }

    @POST
    @Path("/create/sample")
    public Response createFolioSample(final FolioSampleRequest request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // Name, key and leader key go straight from the body to the generator; no defaults
                // are filled in here.
                return createResponse(sampleDataGenerator.createSample(getUser(), request.name, request.key, request.leaderUserKey));
            }
        });
    }

    @POST
    @Path("/copy")
    public Response copyFolio(final FolioCopyRequest request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // The source folio is looked up from request.folioId, and the whole request is
                // passed on so the service can read the new name, the dates and the copy flags.
                return createResponse(getFolioService().copy(getUser(), getFolio(request.folioId), request));
            }
        });
    }

    @PUT
    @Path("/reschedule")
    public Response rescheduleFolio(final FolioRescheduleRequest request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // Reschedule and its preview take the same request type and make the same call
                // shape. Only the service method differs: reschedule here, previewReschedule in
                // the next endpoint.
                return createResponse(folioEditService.reschedule(getUser(), getFolio(request.folioId), request));
            }
        });
    }

    @POST
    @Path("/reschedule/preview")
    public Response previewRescheduleFolio(final FolioRescheduleRequest request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.previewReschedule(getUser(), getFolio(request.folioId), request));
            }
        });
    }

    @DELETE
    @Path("/{folioId}")
    public Response delete(@PathParam("folioId") final Long folioId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // Calls softDelete. The recycle-bin endpoints further down call getDeletedFolios,
                // recover and emptyBin on the same service.
                return createResponse(getFolioService().softDelete(getUser(), getFolio(folioId)));
            }
        });
    }

    @PUT
    @Path("/multiple/delete")
    public Response deleteFolios(final MultipleDeleteRequest request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // Every id is resolved before softDeleteAll runs, so folios reach the service in
                // request order. If any lookup throws, nothing is passed on, and an empty id list
                // passes an empty list.
                List<Folio> folios = Lists.newArrayList();
                for (Long folioId : request.folioIds) {
                    folios.add(getFolio(folioId));
                }
                return createResponse(getFolioService().softDeleteAll(getUser(), folios));
            }
        });
    }

    @POST
    @Path("/empty/bin")
    public Response emptyBin() {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // emptyBin returns no value, so this endpoint answers with the no-content response
                // instead of createResponse.
                getFolioService().emptyBin(getUser());
                return createNoContentResponse();
            }
        });
    }

    @POST
    @Path("/{folioId}/close")
    public Response close(@PathParam("folioId") final Long folioId, final CloseRequest closeRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // The close date and comment are forwarded as the raw strings from the body; this
                // method parses neither.
                return createResponse(getFolioService().close(getUser(), getFolio(folioId), closeRequest.date, closeRequest.comment));
            }
        });
    }

    @PUT
    @Path("/{folioId}/reopen")
    public Response reopen(@PathParam("folioId") final Long folioId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(getFolioService().reopen(getUser(), getFolio(folioId)));
            }
        });
    }

    @GET
    @AnonymousAllowed
    @Path("/recyclebin")
    public Response getDeletedFolios() {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(getFolioService().getDeletedFolios(getUser()));
            }
        });
    }

    @PUT
    @Path("/recover")
    public Response recover(final MultipleDeleteRequest request) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // Uses the same resolve-all-then-call pattern as deleteFolios, reusing
                // MultipleDeleteRequest for the id list.
                List<Folio> folios = Lists.newArrayList();
                for (Long folioId : request.folioIds) {
                    folios.add(getFolio(folioId));
                }
                return createResponse(getFolioService().recover(getUser(), folios));
            }
        });
    }

    @PUT
    @Path("/update/customfield/value/{folioId}")
    public Response updateCustomFieldValue(@PathParam("folioId") final Long folioId, final CustomFieldEntry customFieldEntry) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.updateFolioCustomFieldValue(getUser(), getFolio(folioId), customFieldEntry));
            }
        });
    }

    /**
     * JAX-RS builds each list from repeated query parameters, converting each value to the enum.
     * An absent parameter gives an empty list, for example ?customFieldTypes=A&customFieldTypes=B
     * gives a list of two values.
     */
    @GET
    @Path("{folioId}/customfields/filters")
    @AnonymousAllowed
    public Response getCustomFieldsForFiltering(
            @PathParam("folioId") final Long folioId,
            @QueryParam("expenditureCollectionTypes") final List<ExpenditureCollectionType> expenditureCollectionTypes,
            @QueryParam("customFieldTypes") final List<CustomFieldType> customFieldTypes) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(getFolioService().getCustomFieldsForFiltering(getUser(), getFolio(folioId), expenditureCollectionTypes, customFieldTypes));
            }
        });
    }

    /**
     * Reschedule preview body. remainingWorkingDays stays null until something sets it.
     */
    @XmlRootElement
    public static class FolioReschedulePreviewEntry extends RestTemplate {
        @XmlElement
        public Integer remainingWorkingDays;
    }

    /**
     * Carries the requested and the original dates as unparsed strings. Each adjust flag is a
     * primitive, so it is false when the JSON omits it.
     */
    @XmlRootElement
    public static class FolioRescheduleRequest extends RestTemplate {
        @XmlElement
        public String folioName;
        @XmlElement
        public Long folioId;
        @XmlElement
        public String startDate;
        @XmlElement
        public String endDate;
        @XmlElement
        public String originalStartDate;
        @XmlElement
        public String originalEndDate;
        @XmlElement
        public boolean adjustExpensesStart;
        @XmlElement
        public boolean adjustPlanningsStart;
    }

    /**
     * The three changed flags start false and are set elsewhere after the reschedule work.
     */
    @XmlRootElement
    public static class FolioRescheduleResult extends RestTemplate {
        @XmlElement
        public Long folioId;
        @XmlElement
        public String startDate;
        @XmlElement
        public String endDate;
        @XmlElement
        public boolean expensesChanged;
        @XmlElement
        public boolean revenuesChanged;
        @XmlElement
        public boolean planningsChanged;

        /**
         * Echoes the folio id and the new dates from the request. A null request leaves them null.
         */
        public FolioRescheduleResult(FolioRescheduleRequest folioRescheduleRequest) {
            if (folioRescheduleRequest != null) {
                this.folioId = folioRescheduleRequest.folioId;
                this.startDate = folioRescheduleRequest.startDate;
                this.endDate = folioRescheduleRequest.endDate;
            }
        }
    }
    
    /**
     * The object is built by its no-arg constructor before JSON fields are applied, so any flag
     * the client leaves out keeps the default here: everything is copied except admins.
     */
    @XmlRootElement
    public static class FolioCopyRequest extends RestTemplate {
        @XmlElement
        public Long folioId;
        @XmlElement
        public String startDate;
        @XmlElement
        public String endDate;
        @XmlElement
        public String folioName;
        @XmlElement
        public String name;
        @XmlElement
        public boolean budget = true;
        @XmlElement
        public boolean actual = true;
        @XmlElement
        public boolean planned = true;
        @XmlElement
        public boolean revenue = true;
        @XmlElement
        public boolean team = true;
        @XmlElement
        public boolean attachments = true;
        @XmlElement
        public boolean accounting = true;
        @XmlElement
        public boolean nwds = true;
        @XmlElement
        public boolean admins = false;
        @XmlElement
        public boolean customFields = true;
        @XmlElement
        public boolean folioCustomFieldValues = true;
        @XmlElement
        public boolean comments = true;
        @XmlElement
        public boolean baselines = true;
    }

    /**
     * Links the new copy (clone) to the folio it came from, by both id and name.
     */
    @XmlRootElement
    public static class FolioCopyResult extends RestTemplate {
        @XmlElement
        public Long cloneId;
        @XmlElement
        public String cloneName;
        @XmlElement
        public Long sourceId;
        @XmlElement
        public String sourceName;
    }

    @XmlRootElement
    public static class FolioSampleRequest extends RestTemplate {
        @XmlElement
        public String name;
        @XmlElement
        public String key;
        @XmlElement
        public String leaderUserKey;
    }

    @XmlRootElement
    public static class CloseRequest extends RestTemplate {
        @XmlElement
        public String date;
        @XmlElement
        public String comment;
    }

    @XmlRootElement
    public static class MultipleDeleteRequest extends RestTemplate {
        /**
         * Starts as an empty list, so a body without folioIds makes the delete and recover loops
         * do nothing.
         */
        @XmlElement
        public List<Long> folioIds = Lists.newArrayList();
    }

    /**
     * customFields and agile start non-null, so an entry built without them still serialises empty
     * values. The workload and holiday schemes stay null until assigned.
     */
    @XmlRootElement
    public static class FolioCreateDefaultEntry extends RestTemplate {
        @XmlElement
        public List<CustomFieldEntry> customFields = Lists.newArrayList();
        @XmlElement
        public AgileEntry agile = new AgileEntry();
        @XmlElement
        public WorkloadSchemeEntry workloadScheme;
        @XmlElement
        public HolidaySchemeEntry holidayScheme;
    }
}
