/*
 * Serves JSON REST endpoints under /config that read and change settings for the calling user:
 * permissions, formatting, accounting, non-working days, labels, statuses, custom fields, access
 * rights, dates and synchronisation flags. Almost every handler gets the caller with getUser(),
 * loads the addressed folio with getFolio(id), passes both to a service and turns the returned
 * ServiceOutcome into a Response with createResponse. Most handlers do that work inside a Callable
 * given to the inherited response(...). The permissions read and the two portfolio write-right
 * handlers build their Response directly instead. For many reads and updates, a null or negative
 * folio id selects GlobalConfigurationService instead of a folio, so the same routes carry both
 * global defaults and per-folio values.
 */
package com.pridedor.folio.web.rest.folio.config;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.pridedor.folio.model.FormatType;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioEditService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.GlobalConfigurationService;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.service.customfield.CustomFieldService;
import com.pridedor.folio.service.folio.FolioFilterFactory;
import com.pridedor.folio.web.client.agile.AgileService;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.FolioRequestEntry;
import com.pridedor.folio.web.rest.folio.SavedFilterEntry;
import com.pridedor.folio.web.rest.tempo.WorkloadDayEntry;

import java.util.ArrayList;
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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Rest class to manage folio settings and configuration
 */

@Path("/config")
@AnonymousAllowed
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class ConfigurationResource extends AbstractFolioResource {
    /**
     * Target of the branch taken when no folio is addressed, meaning a null or negative id. It is
     * also the only target of the fiscal-year update, which has no per-folio form here.
     */
    private GlobalConfigurationService globalConfigurationService;
    /**
     * Handles per-folio reads and writes. Every call to it here receives the folio returned by
     * getFolio for the id in the path or in the request body.
     */
    private FolioEditService folioEditService;
    /**
     * Used for the saved-filter search and for the label list served when the folio id is exactly
     * -1.
     */
    private JIRAService jiraService;
    /**
     * Builds one SavedFilterEntry for each saved filter id returned by the jiraService search in
     * getFilters.
     */
    private FolioFilterFactory folioFilterFactory;
    /**
     * Used only by enableAgile.
     */
    private AgileService agileService;
    /**
     * Lists typed custom fields, creates, converts, updates and deletes them when a real folio is
     * addressed, and copies fields between folios.
     */
    private CustomFieldService customFieldService;

    /**
     * Spring supplies every dependency. The first four go to AbstractFolioResource, whose getters
     * getFolioService() and getPortfolioService() are called further down. The remaining six are
     * kept in this class's fields.
     */
    @Autowired
    public ConfigurationResource(FolioUserService folioUserService,
            FolioService folioService,
            PortfolioService portfolioService,
            DateFormattingService datePickerHelper,
            GlobalConfigurationService globalConfigurationService,
            FolioEditService folioEditService,
            JIRAService jiraService,
            FolioFilterFactory folioFilterFactory,
            CustomFieldService customFieldService,
            AgileService agileService) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
        this.globalConfigurationService = globalConfigurationService;
        this.folioEditService = folioEditService;
        this.jiraService = jiraService;
        this.folioFilterFactory = folioFilterFactory;
        this.customFieldService = customFieldService;
        this.agileService = agileService;
    }

    /**
     * Calls the same service method with the same arguments as getFolioConfig. Both routes return
     * an identical model, so a change to one that is not copied to the other makes them differ.
     */
    @GET
    @AnonymousAllowed
    @Path("/editmodel/folio/{folioId}")
    public Response getFolioEditModel(@PathParam("folioId") final Long folioId) {
        // The anonymous Callable delays the user lookup, the folio load and the service call until
        // response(...) invokes it. Every handler built this way follows the same wrap-then-call
        // pattern.
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.getFolioConfigModel(getUser(), getFolio(folioId)));
            }
        });
    }
    

    /**
     * A GET on /config/filters or /config/earnedfields could also fit this {folioId} template.
     * JAX-RS matching prefers templates with more literal characters, so those literal routes are
     * chosen and this handler is not.
     */
    @GET
    @AnonymousAllowed
    @Path("/{folioId}")
    public Response getFolioConfig(@PathParam("folioId") final Long folioId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.getFolioConfigModel(getUser(), getFolio(folioId)));
            }
        });
    }

    /**
     * Returns the folio's custom fields as folioEditService provides them. This differs from the
     * typed list at /customfield/{type}/{folioId}/list, which goes through customFieldService.
     */
    @GET
    @AnonymousAllowed
    @Path("/{folioId}/customfields")
    public Response getFolioCustomFields(@PathParam("folioId") final Long folioId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.getFolioCustomFields(getUser(), getFolio(folioId)));
            }
        });
    }
    
    /**
     * Keyed only by the field id string. No folio is loaded, so the values come from the user and
     * the field id alone.
     */
    @GET
    @AnonymousAllowed
    @Path("/field/{fieldId}/values")
    public Response getFolioFieldValues(@PathParam("fieldId") final String fieldId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.getFolioFieldValues(getUser(), fieldId));
            }
        });
    }
    

    /**
     * Searches the caller's saved filters by a free-text query and returns them as
     * SavedFilterEntry objects, built only when the search succeeds.
     */
    @GET
    @AnonymousAllowed
    @Path("/filters")
    public Response getFilters(@QueryParam("query") final String query) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // The user is read once and reused for both the search and each entry build,
                // rather than being resolved again for every filter.
                FolioUser user = getUser();
                List<SavedFilterEntry> entries = new ArrayList<SavedFilterEntry>();
                // The search runs as the Tempo user linked to the FolioUser. The query parameter
                // is passed as received, and it is null when the request omits it.
                ServiceOutcome<List<SearchRequest>> savedFiltersOutcome = jiraService.findSavedFilters(
                        user.getTempoUser(), query);
                // Stops on an invalid outcome before getReturnedValue is read, so the loop below
                // only runs over a successful search result.
                if (!savedFiltersOutcome.isValid()) {
                    return createErrorResponse(savedFiltersOutcome);
                }
                // Only the filter's id goes to the factory, not the SearchRequest itself. Entries
                // keep the search order: three filters found give three entries in the same
                // sequence.
                for (SearchRequest savedFilter : savedFiltersOutcome.getReturnedValue()) {
                    entries.add(folioFilterFactory.buildSavedFilterEntry(user, savedFilter.getId()));
                }
                // A search that finds nothing still reaches this line and produces a valid outcome
                // holding an empty list, not an error.
                return createResponse(ServiceOutcomeImpl.ok(entries));
            }
        });
    }

    /**
     * Lists earned-value fields that match the query for the user. No folio is involved.
     */
    @GET
    @Path("/earnedfields")
    @AnonymousAllowed
    public Response getEarnedValues(@QueryParam("query") final String query) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.getEarnedFieldsList(getUser(), query));
            }
        });
    }

    /**
     * Returns the folio's scope configuration from folioEditService.
     */
    @GET
    @AnonymousAllowed
    @Path("/{folioId}/scope")
    public Response getScope(@PathParam("folioId") final Long folioId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.getScopeConfig(getUser(), getFolio(folioId)));
            }
        });
    }

    /**
     * A folio id of exactly -1 lists labels across JIRA, filtered by the query. Any other id lists
     * the labels of that folio, and in that case the query is not used.
     */
    @GET
    @Path("/{folioId}/labels")
    @AnonymousAllowed
    public Response getLabels(@PathParam("folioId") final Long folioId, @QueryParam("query") final String query) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // The Long is unboxed and compared with -1. Only -1 takes the global branch, so an
                // id of -2 goes to getFolio(-2), unlike the null-or-negative test other handlers
                // use. The global list is wrapped in ServiceOutcomeImpl.ok here because
                // jiraService returns it bare.
                return createResponse(folioId == -1 ? ServiceOutcomeImpl.ok(
                        jiraService.getAllLabels(getUser(), query)) : folioEditService.getAllLabels(getUser(),
                        getFolio(folioId)));
            }
        });
    }
    
    /**
     * Exists only per folio. There is no global branch, so the id always goes to getFolio.
     */
    @PUT
    @Path("/reset/{folioId}")
    public Response resetCaches(@PathParam("folioId") final Long folioId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.resetFolioCaches(getUser(), getFolio(folioId)));
            }
        });
    }
    
    

    /**
     * Lists statuses for the folio, filtered by the optional query.
     */
    @GET
    @Path("/statuses/{folioId}")
    @AnonymousAllowed
    public Response getStatuses(@PathParam("folioId") final Long folioId, @QueryParam("query") final String query) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.getStatusesList(getUser(), getFolio(folioId), query));
            }
        });
    }

    /**
     * The folio id comes from the request body. Only its withRevenue value is forwarded, and no
     * global branch exists.
     */
    @PUT
    @Path("/update/withRevenue")
    public Response updateWithRevenue(final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.updateWithRevenue(getUser(),
                        getFolio(updateRequest.id), updateRequest.withRevenue));
            }
        });
    }

    /**
     * Runs outside response(...). The user lookup and service calls therefore happen directly in
     * the request method, without the Callable wrapper the other handlers use.
     */
    @GET
    @AnonymousAllowed
    @Path("/{folioId}/permissions")
    public Response getGlobalPermission(@PathParam("folioId") final Long folioId) {
        // A missing or negative id means no folio is addressed, so the global permission set is
        // returned. For example, /config/-1/permissions takes this branch.
        if (folioId == null || folioId < 0) {
            ServiceOutcome<FolioPermissionsEntry> folioPermissionsEntryServiceOutcome =
                    globalConfigurationService.getFolioPermissions(getUser());
            // An invalid global outcome is sent through createErrorResponse. A valid one is passed
            // whole to createResponse.
            if (!folioPermissionsEntryServiceOutcome.isValid()) {
                return createErrorResponse(folioPermissionsEntryServiceOutcome);
            }
            return createResponse(folioPermissionsEntryServiceOutcome);
        } else {
            // The folio branch gets its permissions from getFolioService(), not folioEditService,
            // and passes the outcome to createResponse without a separate validity check.
            return createResponse(getFolioService().getFolioPermissions(getUser(), getFolio(folioId)));
        }
    }

    /**
     * Follows the same rule as the permissions read: a null or negative id returns global
     * formatting, and any other id returns that folio's formatting from getFolioService().
     */
    @GET
    @AnonymousAllowed
    @Path("/{folioId}/formatting")
    public Response getFormatting(@PathParam("folioId") final Long folioId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                if (folioId == null || folioId < 0) {
                    return createResponse(globalConfigurationService.getFormatting(getUser()));
                } else {
                    return createResponse(getFolioService().getFormatting(getUser(), getFolio(folioId)));
                }
            }
        });
    }

    /**
     * A null or negative id returns the default accounting settings. Otherwise the folio's
     * accounting comes from getFolioService().
     */
    @GET
    @AnonymousAllowed
    @Path("/accounting/{folioId}")
    public Response getDefaultAccounting(@PathParam("folioId") final Long folioId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                if (folioId == null || folioId < 0) {
                    return createResponse(globalConfigurationService.getDefaultAccounting(getUser()));
                } else {
                    return createResponse(getFolioService().getAccounting(getUser(), getFolio(folioId)));
                }
            }
        });
    }

    /**
     * The {type} segment goes to CustomFieldType.valueOf exactly as written, so its letter case
     * must match a constant's name. An unmatched name throws IllegalArgumentException inside the
     * Callable, before any folio is loaded.
     */
    @GET
    @Path("/customfield/{type}/{folioId}/list")
    public Response getCustomFields(@PathParam("type") final String type, @PathParam("folioId") final Long folioId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(customFieldService.getCustomFields(getUser(),
                        getFolio(folioId), CustomFieldType.valueOf(type)));
            }
        });
    }

    /**
     * Sets the pattern for the body-driven updates that follow. The id in the FolioRequestEntry
     * chooses the target, and the whole request is forwarded to it.
     */
    @PUT
    @Path("/update/reserve")
    public Response updateReserve(final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // A body with id -1, or with no id, updates the global reserve. A body with id 12
                // loads folio 12 and updates its reserve.
                if (updateRequest.id == null || updateRequest.id < 0) {
                    return createResponse(globalConfigurationService.updateReserve(getUser(), updateRequest));
                } else {
                    return createResponse(folioEditService.updateReserve(getUser(),
                            getFolio(updateRequest.id), updateRequest));
                }
            }
        });
    }

    /**
     * Uses the same id rule as updateReserve. A null or negative body id changes the global
     * tolerance; otherwise the addressed folio's tolerance changes.
     */
    @PUT
    @Path("/update/tolerance")
    public Response updateTolerance(final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                if (updateRequest.id == null || updateRequest.id < 0) {
                    return createResponse(globalConfigurationService.updateTolerance(getUser(), updateRequest));
                } else {
                    return createResponse(folioEditService.updateTolerance(getUser(),
                            getFolio(updateRequest.id), updateRequest));
                }
            }
        });
    }

    /**
     * Uses the same id rule for contingency, forwarding the whole request to whichever service is
     * selected.
     */
    @PUT
    @Path("/update/contingency")
    public Response updateContingency(final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                if (updateRequest.id == null || updateRequest.id < 0) {
                    return createResponse(globalConfigurationService.updateContingency(getUser(), updateRequest));
                } else {
                    return createResponse(folioEditService.updateContingency(getUser(),
                            getFolio(updateRequest.id), updateRequest));
                }
            }
        });
    }

    /**
     * The global side is named updateDefaultCurrency: without a folio, this sets the default
     * currency rather than a folio's currency.
     */
    @PUT
    @Path("/update/currency")
    public Response updateCurrency(final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                if (updateRequest.id == null || updateRequest.id < 0) {
                    return createResponse(globalConfigurationService.updateDefaultCurrency(getUser(), updateRequest));
                } else {
                    return createResponse(folioEditService.updateCurrency(getUser(),
                            getFolio(updateRequest.id), updateRequest));
                }
            }
        });
    }

    /**
     * Uses the same id rule for the budget. The whole request body is forwarded on both branches.
     */
    @PUT
    @Path("/update/budget")
    public Response updateBudget(final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                if (updateRequest.id == null || updateRequest.id < 0) {
                    return createResponse(globalConfigurationService.updateBudget(getUser(), updateRequest));
                } else {
                    return createResponse(folioEditService.updateBudget(getUser(),
                            getFolio(updateRequest.id), updateRequest));
                }
            }
        });
    }
    

    /**
     * A null or negative path id returns the default non-working days. Otherwise the folio's
     * non-working days come from folioEditService.
     */
    @GET
    @AnonymousAllowed
    @Path("/{folioId}/nwds")
    public Response getNwds(@PathParam("folioId") final Long folioId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                if (folioId == null || folioId < 0) {
                    return createResponse(globalConfigurationService.getDefaultNwds(getUser()));
                } else {
                    return createResponse(folioEditService.getNonWorkingDays(getUser(), getFolio(folioId)));
                }
            }
        });
    }
    
  

    /**
     * The non-working-day update chooses its target by the body id, while the read above chooses
     * by the path id.
     */
    @PUT
    @Path("/update/nwds")
    public Response updateNwds(final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                if (updateRequest.id == null || updateRequest.id < 0) {
                    return createResponse(globalConfigurationService.updateNwds(getUser(), updateRequest));
                } else {
                    return createResponse(folioEditService.updateNwds(getUser(),
                            getFolio(updateRequest.id), updateRequest));
                }
            }
        });
    }

    /**
     * The folio comes from the path, and the body is a WorkloadDayEntry, not a FolioRequestEntry.
     * There is no global branch, so even a negative id is passed to getFolio.
     */
    @PUT
    @Path("/update/hoursPerDay/{folioId}")
    public Response updateHoursPerDay(@PathParam("folioId") final Long folioId, final WorkloadDayEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.updateHoursPerDay(getUser(),
                        getFolio(folioId), updateRequest));
            }
        });
    }

    /**
     * The target is chosen by the path id. Any id inside the FolioRequestEntry body does not
     * affect which branch runs.
     */
    @PUT
    @Path("/update/workload/{folioId}")
    public Response updateWorkloadScheme(@PathParam("folioId") final Long folioId, final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                if (folioId == null || folioId < 0) {
                    return createResponse(globalConfigurationService.updateWorkloadScheme(getUser(), updateRequest));
                } else {
                    return createResponse(folioEditService.updateWorkloadScheme(getUser(), getFolio(folioId), updateRequest));
                }
            }
        });
    }

    /**
     * Same as the workload scheme update: the path id picks between the global holiday scheme and
     * the folio's holiday scheme.
     */
    @PUT
    @Path("/update/holidays/{folioId}")
    public Response updateHolidayScheme(@PathParam("folioId") final Long folioId, final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                if (folioId == null || folioId < 0) {
                    return createResponse(globalConfigurationService.updateHolidayScheme(getUser(), updateRequest));
                } else {
                    return createResponse(folioEditService.updateHolidayScheme(getUser(), getFolio(folioId), updateRequest));
                }
            }
        });
    }

    /**
     * Only the isSynchedWithJIRA value leaves the request. The other body fields are ignored on
     * both branches.
     */
    @PUT
    @Path("/update/isSynchedWithJIRA")
    public Response updateSynchronisation(final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                if (updateRequest.id == null || updateRequest.id < 0) {
                    return createResponse(globalConfigurationService.updateSynchronisation(getUser(),
                            updateRequest.isSynchedWithJIRA));
                } else {
                    return createResponse(folioEditService.updateSynchronisation(getUser(),
                            getFolio(updateRequest.id), updateRequest.isSynchedWithJIRA));
                }
            }
        });
    }

    /**
     * Forwards only isApplyingUserRates. The body id picks between the global and per-folio
     * cost-rate mode.
     */
    @PUT
    @Path("/update/isApplyingUserRates")
    public Response updateCostRatesMode(final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                if (updateRequest.id == null || updateRequest.id < 0) {
                    return createResponse(globalConfigurationService.updateCostRatesMode(getUser(),
                            updateRequest.isApplyingUserRates));
                } else {
                    return createResponse(folioEditService.updateCostRatesMode(getUser(),
                            getFolio(updateRequest.id), updateRequest.isApplyingUserRates));
                }
            }
        });
    }

    /**
     * Forwards only isSynchedWithTempo, using the same id rule as the other synchronisation flags.
     */
    @PUT
    @Path("/update/isSynchedWithTempo")
    public Response updateTempoSynchronisation(final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                if (updateRequest.id == null || updateRequest.id < 0) {
                    return createResponse(globalConfigurationService.updateTempoSynchronisation(getUser(),
                            updateRequest.isSynchedWithTempo));
                } else {
                    return createResponse(folioEditService.updateTempoSynchronisation(getUser(),
                            getFolio(updateRequest.id), updateRequest.isSynchedWithTempo));
                }
            }
        });
    }

    /**
     * Forwards only isSynchedWithAccounts to the global or per-folio setter.
     */
    @PUT
    @Path("/update/isSynchedWithAccounts")
    public Response updateAccountsSynchronization(final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                if (updateRequest.id == null || updateRequest.id < 0) {
                    return createResponse(globalConfigurationService.updateAccountsSynchronisation(getUser(),
                            updateRequest.isSynchedWithAccounts));
                } else {
                    return createResponse(folioEditService.updateAccountsSynchronisation(getUser(),
                            getFolio(updateRequest.id), updateRequest.isSynchedWithAccounts));
                }
            }
        });
    }

    /**
     * Both branches pass FormatType.EXPORT, so this route changes only the export decimal
     * separator.
     */
    @PUT
    @Path("/update/decimal")
    public Response updateDecimalSeparator(final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                if (updateRequest.id == null || updateRequest.id < 0) {
                    return createResponse(globalConfigurationService.updateDecimalSeparator(
                            getUser(), FormatType.EXPORT, updateRequest.decimalSeparator));
                } else {
                    return createResponse(folioEditService.updateDecimalSeparator(getUser(),
                            getFolio(updateRequest.id), FormatType.EXPORT, updateRequest.decimalSeparator));
                }
            }
        });
    }

    /**
     * Both branches pass FormatType.EXPORT. The date format sent here applies to the export
     * format, for the whole installation or for one folio.
     */
    @PUT
    @Path("/update/dateformat")
    public Response updateDateFormat(final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                if (updateRequest.id == null || updateRequest.id < 0) {
                    return createResponse(globalConfigurationService.updateDateFormat(
                            getUser(), FormatType.EXPORT, updateRequest.dateFormat));
                } else {
                    return createResponse(folioEditService.updateDateFormat(getUser(), getFolio(updateRequest.id),
                            FormatType.EXPORT, updateRequest.dateFormat));
                }
            }
        });
    }

    /**
     * Also fixed to FormatType.EXPORT. Only the grouping separator from the body is forwarded.
     */
    @PUT
    @Path("/update/grouping")
    public Response updateGroupingSeparator(final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                if (updateRequest.id == null || updateRequest.id < 0) {
                    return createResponse(globalConfigurationService.updateGroupingSeparator(
                            getUser(), FormatType.EXPORT, updateRequest.groupingSeparator));
                } else {
                    return createResponse(folioEditService.updateGroupingSeparator(getUser(),
                            getFolio(updateRequest.id), FormatType.EXPORT, updateRequest.groupingSeparator));
                }
            }
        });
    }

    /**
     * Exists only per folio. The body id is passed to getFolio whatever its value, and the whole
     * request goes to the service.
     */
    @PUT
    @Path("/update/targeted")
    public Response updateTargetedUnits(final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.updateTargetedUnits(getUser(),
                        getFolio(updateRequest.id), updateRequest));
            }
        });
    }

    /**
     * Exists only per folio. Only the withEarned value from the body is forwarded.
     */
    @PUT
    @Path("/update/withEarned")
    public Response updateWithEarned(final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.updateWithEarned(getUser(),
                        getFolio(updateRequest.id), updateRequest.withEarned));
            }
        });
    }

    /**
     * A POST that adds a progressively-earned label to the folio named in the path. The label data
     * comes from the LabelEntry body.
     */
    @POST
    @Path("/label/{folioId}")
    public Response addProgressivelyEarnedLabel(@PathParam("folioId") final Long folioId,
            final LabelEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.addProgressivelyEarnedLabel(getUser(),
                        getFolio(folioId), updateRequest));
            }
        });
    }

    /**
     * A negative path id adds the label to the global capitalized-issues list. For example,
     * /config/capitalized/-1 takes the global branch, and any id of zero or more loads that folio.
     */
    @POST
    @Path("/capitalized/{folioId}")
    public Response addCapitalizedIssuesLabel(@PathParam("folioId") final Long folioId, final LabelEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                if (folioId < 0) {
                    return createResponse(globalConfigurationService.addCapitalizedIssuesLabel(getUser(),
                            updateRequest));
                } else {
                    return createResponse(folioEditService.addCapitalizedIssuesLabel(getUser(),
                            getFolio(folioId), updateRequest));
                }
            }
        });
    }

    /**
     * The {all} segment is converted to a boolean by the JAX-RS runtime before the Callable runs.
     * That value is stored as the folio's progressively-earned setting.
     */
    @PUT
    @Path("/{folioId}/allprogressively/{all}")
    public Response isAllProgressivelyEarned(@PathParam("folioId") final Long folioId, @PathParam("all") final boolean all) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.saveProgressivelyEarned(getUser(),
                        getFolio(folioId), all));
            }
        });
    }

    /**
     * The method name from the path is forwarded as a raw string. Nothing in this handler parses
     * or checks it.
     */
    @PUT
    @Path("/{folioId}/taskprogress/{taskProgressMethod}")
    public Response setTaskProgressMethod(@PathParam("folioId") final Long folioId, @PathParam("taskProgressMethod") final String taskProgressMethod) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.saveTaskProgressMethod(getUser(),
                        getFolio(folioId), taskProgressMethod));
            }
        });
    }

    /**
     * Exists only per folio. The price table comes from the FolioRequestEntry body, and the folio
     * id from the path.
     */
    @PUT
    @Path("/accounting/{folioId}/pricetable")
    public Response setPriceTable(@PathParam("folioId") final Long folioId, final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.setPriceTable(getUser(), getFolio(folioId), updateRequest));
            }
        });
    }

    @DELETE
    @Path("/label/{folioId}/{label}")
    public Response deleteProgressivelyEarnedLabel(@PathParam("folioId") final Long folioId,
            @PathParam("label") final String label) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.deleteProgressivelyEarnedLabel(getUser(),
                        getFolio(folioId), label));
            }
        });
    }

    /**
     * A negative folio id removes the label from the global capitalized-issues list. Any other id
     * removes it from that folio.
     */
    @DELETE
    @Path("/capitalized/{folioId}/{label}")
    public Response deleteCapitalizedIssuesLabel(@PathParam("folioId") final Long folioId, @PathParam("label") final String label) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                if (folioId < 0) {
                    return createResponse(globalConfigurationService.deleteCapitalizedIssuesLabel(getUser(), label));
                } else {
                    return createResponse(folioEditService.deleteCapitalizedIssuesLabel(getUser(), getFolio(folioId), label));
                }
            }
        });
    }

    /**
     * A POST that adds the status described by the StatusEntry body to the folio in the path.
     */
    @POST
    @Path("/statuses/{folioId}")
    public Response addStatus(@PathParam("folioId") final Long folioId, final StatusEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.addStatus(getUser(), getFolio(folioId), updateRequest));
            }
        });
    }

    /**
     * Removes the status with the given numeric id from the folio named in the path.
     */
    @DELETE
    @Path("/statuses/{folioId}/{statusId}")
    public Response deleteStatus(@PathParam("folioId") final Long folioId, @PathParam("statusId") final Long statusId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.deleteStatus(getUser(), getFolio(folioId), statusId));
            }
        });
    }

    /**
     * The folio id comes from CustomFieldEntry.folioId, not FolioRequestEntry.id. A null or
     * negative value creates a global folio custom field instead of one on a folio.
     */
    @PUT
    @Path("/customfield/create")
    public Response addCustomField(final CustomFieldEntry entry) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                if (entry.folioId == null || entry.folioId < 0) {
                    return createResponse(globalConfigurationService.addFolioCustomField(getUser(), entry));
                } else {
                    return createResponse(customFieldService.addCustomField(getUser(),
                            getFolio(entry.folioId), entry));
                }
            }
        });
    }

    /**
     * Uses the same folioId rule as creation. Without a folio, globalConfigurationService converts
     * the field; otherwise customFieldService converts it.
     */
    @PUT
    @Path("/customfield/convert")
    public Response convertCustomField(final CustomFieldEntry entry) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                if (entry.folioId == null || entry.folioId < 0) {
                    return createResponse(globalConfigurationService.convertFolioCustomField(getUser(), entry));
                } else {
                    return createResponse(customFieldService.convertCustomField(getUser(),
                            getFolio(entry.folioId), entry));
                }
            }
        });
    }

    /**
     * Uses the same folioId rule for updates, sending the whole entry to the selected service.
     */
    @PUT
    @Path("/customfield/update")
    public Response updateCustomField(final CustomFieldEntry entry) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                if (entry.folioId == null || entry.folioId < 0) {
                    return createResponse(globalConfigurationService.updateFolioCustomField(getUser(), entry));
                } else {
                    return createResponse(customFieldService.updateCustomField(getUser(),
                            getFolio(entry.folioId), entry));
                }
            }
        });
    }

    /**
     * A negative path id deletes the global custom field with the given id. Any other id loads the
     * folio first and deletes the field from it.
     */
    @DELETE
    @Path("/customfield/{folioId}/{fieldId}")
    public Response deleteCustomField(@PathParam("folioId") final Long folioId,
            @PathParam("fieldId") final Long customFieldId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                if (folioId < 0) {
                    return createResponse(globalConfigurationService.deleteFolioCustomField(getUser(), customFieldId));
                } else {
                    return createResponse(customFieldService.deleteCustomField(getUser(),
                            getFolio(folioId), customFieldId));
                }
            }
        });
    }

    /**
     * Shares its name with the create handler but has a different path, body type and parameters.
     * JAX-RS routes by path, so the two never compete.
     */
    @PUT
    @Path("/customfield/copy/{type}")
    public Response addCustomField(final FolioRequestEntry updateRequest, @PathParam("type") final String type) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // The segment is upper-cased before valueOf, so "cost" and "COST" resolve alike
                // here, unlike the list route. A name that still matches no constant throws before
                // getFolio runs.
                CustomFieldType cfType = CustomFieldType.valueOf(type.toUpperCase());
                return createResponse(customFieldService.copyCustomFields(getUser(),
                        getFolio(updateRequest.id), cfType, updateRequest));
            }
        });
    }

    /**
     * Exists only per folio. The body id selects the folio, and the whole request carries the new
     * filter settings.
     */
    @PUT
    @Path("/update/filter")
    public Response updateFilter(final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.updateFilter(getUser(),
                        getFolio(updateRequest.id), updateRequest));
            }
        });
    }

    /**
     * Exists only per folio. The name change is taken from the whole request body.
     */
    @PUT
    @Path("/update/name")
    public Response updateName(final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.updateName(getUser(),
                        getFolio(updateRequest.id), updateRequest));
            }
        });
    }

    /**
     * Exists only per folio. The description is read from the body by folioEditService.
     */
    @PUT
    @Path("/update/description")
    public Response updateDescription(final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.updateDescription(getUser(),
                        getFolio(updateRequest.id), updateRequest));
            }
        });
    }

    /**
     * Exists only per folio. The new owner is carried in the forwarded request.
     */
    @PUT
    @Path("/update/owner")
    public Response updateOwner(final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.updateOwner(getUser(),
                        getFolio(updateRequest.id), updateRequest));
            }
        });
    }

    /**
     * Grants read access on the folio to the user or group named by the {admin} segment. That
     * string is forwarded unchanged.
     */
    @POST
    @Path("/read/{folioId}/{admin}")
    public Response addReadRight(@PathParam("folioId") final Long folioId,
            @PathParam("admin") final String admin) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.addReadRight(getUser(),
                        getFolio(folioId), admin));
            }
        });
    }

    /**
     * Runs outside response(...). It first resolves the portfolio and only then grants write
     * access, building the Response directly.
     */
    @POST
    @Path("/write/portfolio/{portfolioId}/{admin}")
    public Response addPortfolioWriteRight(@PathParam("portfolioId") final Long portfolioId,
            @PathParam("admin") final String admin) {

        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolio(portfolioId);
        // An invalid portfolio lookup returns at once, so addWriteRight is never called with a
        // missing portfolio.
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        Portfolio portfolio = portfolioServiceOutcome.getReturnedValue();
        ServiceOutcome<PermissionEntry> permissionEntryServiceOutcome =
                getPortfolioService().addWriteRight(getUser(), portfolio, admin);
        // The permission outcome is checked separately: a failed grant goes to
        // createErrorResponse, and a valid one goes to createResponse.
        if (!permissionEntryServiceOutcome.isValid()) {
            return createErrorResponse(permissionEntryServiceOutcome);
        }
        return createResponse(permissionEntryServiceOutcome);
    }

    /**
     * Grants folio write access through folioEditService inside the usual Callable wrapper. This
     * differs from the portfolio variant above.
     */
    @POST
    @Path("/write/folio/{folioId}/{admin}")
    public Response addFolioWriteRight(@PathParam("folioId") final Long folioId, @PathParam("admin") final String admin) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.addWriteRight(getUser(),
                        getFolio(folioId), admin));
            }
        });
    }

    /**
     * The path segment is {adminId}, but it is bound to the admin string and forwarded to
     * removeReadRight unchanged.
     */
    @DELETE
    @Path("/read/{folioId}/{adminId}")
    public Response removeReadRight(@PathParam("folioId") final Long folioId,
            @PathParam("adminId") final String admin) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.removeReadRight(getUser(),
                        getFolio(folioId), admin));
            }
        });
    }

    /**
     * The path segment is named folioId, but it is bound to portfolioId and used to load a
     * portfolio. A call to /write/portfolio/7/x resolves portfolio 7.
     */
    @DELETE
    @Path("/write/portfolio/{folioId}/{adminId}")
    public Response removePortfolioWriteRight(@PathParam("folioId") final Long portfolioId,
            @PathParam("adminId") final String admin) {

        // Same order as the add variant: resolve the portfolio, return its error if the lookup
        // fails, then remove the write right.
        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolio(portfolioId);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        Portfolio portfolio = portfolioServiceOutcome.getReturnedValue();
        ServiceOutcome<PermissionEntry> permissionEntryServiceOutcome =
                getPortfolioService().removeWriteRight(getUser(), portfolio, admin);
        if (!permissionEntryServiceOutcome.isValid()) {
            return createErrorResponse(permissionEntryServiceOutcome);
        }
        return createResponse(permissionEntryServiceOutcome);
    }

    /**
     * Revokes folio write access for the named admin through folioEditService.
     */
    @DELETE
    @Path("/write/folio/{folioId}/{adminId}")
    public Response removeFolioWriteRight(@PathParam("folioId") final Long folioId,
            @PathParam("adminId") final String admin) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.removeWriteRight(getUser(),
                        getFolio(folioId), admin));
            }
        });
    }

    /**
     * Exists only per folio. The new start date comes from the request body.
     */
    @PUT
    @Path("/update/startdate")
    public Response updateStartDate(final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.updateStartDate(getUser(),
                        getFolio(updateRequest.id), updateRequest));
            }
        });
    }

    /**
     * Exists only per folio. The new end date comes from the request body.
     */
    @PUT
    @Path("/update/enddate")
    public Response updateEndDate(final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.updateEndDate(getUser(),
                        getFolio(updateRequest.id), updateRequest));
            }
        });
    }

    /**
     * Exists only per folio. The earned-value field choice is carried in the forwarded request.
     */
    @PUT
    @Path("/update/earned")
    public Response updateEarnedField(final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.updateEarnedField(getUser(),
                        getFolio(updateRequest.id), updateRequest));
            }
        });
    }

    /**
     * Forwards only rapidViewId and savedFilterId from the body to link the folio to a board and a
     * saved filter.
     */
    @PUT
    @Path("/update/board")
    public Response updateLinkedBoard(final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.updateLinkedBoard(getUser(),
                        getFolio(updateRequest.id), updateRequest.rapidViewId, updateRequest.savedFilterId));
            }
        });
    }

    /**
     * Exists only per folio. The completion rule settings travel in the forwarded request.
     */
    @PUT
    @Path("/update/completion")
    public Response updateCompletionRule(final FolioRequestEntry updateRequest) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(folioEditService.updateCompletionRule(getUser(),
                        getFolio(updateRequest.id), updateRequest));
            }
        });
    }

    /**
     * Takes no folio and no body. Only the calling user is passed to agileService.enableService.
     */
    @PUT
    @Path("/enable/agile")
    public Response enableAgile() {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(agileService.enableService(getUser()));
            }
        });
    }
    
    
    /**
     * Updates a global setting only. Any id in the body is not checked, and no folio is loaded.
     */
    @PUT
    @Path("/update/fiscalyear")
    public Response updateFiscalYear(final FolioRequestEntry updateRequest) {
        // The lambda gives the same deferred Callable as the anonymous classes above, in shorter
        // form.
        return response(() -> createResponse(globalConfigurationService.updateFiscalYear(getUser(), updateRequest)));
    }
     

}
