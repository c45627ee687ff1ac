/*
 * REST resource under `/global` that passes each request to `GlobalConfigurationService` together
 * with the current user from `getUser()`. It turns the returned `ServiceOutcome` into an HTTP
 * response through `createResponse` or the success and error helpers. Most handlers are one-line
 * delegations, and permission rules stay in the service. The exceptions are `resetXRates` and
 * `hasPermissionToSeeSensibleData`, which test `canManageRates` here. `getConfig` adds a test flag
 * and the agile status to the service model. `resetXRates` clears both exchange-rate caches, then
 * probes the remote rate service itself. Several handlers run their work inside a `Callable`
 * passed to `response`.
 */
package com.pridedor.folio.web.rest.global;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.pridedor.folio.currency.rest.CurrencyBean;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.ExchangeRateRemoteService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.GlobalConfigurationService;
import com.pridedor.folio.service.currency.ExchangeRatesRemoteCache;
import com.pridedor.folio.service.exchangerate.cache.ExchangeRatesCache;
import com.pridedor.folio.web.client.agile.AgileService;
import com.pridedor.folio.web.rest.AbstractResource;
import com.pridedor.folio.web.rest.BooleanEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.config.OTRuleEditEntry;

import java.math.BigDecimal;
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

@Path("/global")
@AnonymousAllowed
@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON })
public class GlobalConfigurationResource extends AbstractResource {
    // Set once in the constructor. The three exchange-rate collaborators are used only by
    // `resetXRates`, and `agileService` only by `getConfig`.
    private GlobalConfigurationService globalConfigurationService;
    private ExchangeRatesRemoteCache exchangeRatesRemoteCache;
    private ExchangeRatesCache exchangeRatesCache;
    private ExchangeRateRemoteService exchangeRateRemoteService;
    private AgileService agileService;

    public GlobalConfigurationResource(final FolioUserService folioUserService, 
                final GlobalConfigurationService globalConfigurationService, 
                final ExchangeRatesCache exchangeRatesCache,
                final ExchangeRatesRemoteCache exchangeRatesRemoteCache,
                final ExchangeRateRemoteService exchangeRateRemoteService,
                final AgileService agileService) {
        super(folioUserService);
        this.globalConfigurationService = globalConfigurationService;
        this.exchangeRatesCache = exchangeRatesCache;
        this.exchangeRatesRemoteCache = exchangeRatesRemoteCache;
        this.exchangeRateRemoteService = exchangeRateRemoteService;
        this.agileService = agileService;
    }

    @AnonymousAllowed
    @Path("/config")
    @GET
    public Response getConfig() {
        // The service builds the whole model for the user. An invalid outcome returns its error
        // before any field is touched.
        ServiceOutcome<GlobalConfigurationEntry> outcome = globalConfigurationService.getFolioGlobalConfigModel(getUser());

        if (!outcome.isValid()) {
            return createErrorResponse(outcome);
        }

        GlobalConfigurationEntry model = outcome.getReturnedValue();
        // Read on every request, with "false" as the default, so the string field is never null
        // here.
        model.isTestRunning = System.getProperty("tempo.system.test.running", "false");

        // The timing covers only the agile lookup, since it starts after the service model is
        // built. The elapsed milliseconds go to the debug log.
        long startTime = System.currentTimeMillis();
        model.agile = agileService.getAgileStatus(getUser());

        logDebug("Got Agile status (" + (System.currentTimeMillis() - startTime) + " ms)");

        return createSuccessResponse(model);
    }

    @AnonymousAllowed
    @Path("/groups")
    @GET
    public Response getGlobalUserGroups() {
        return createResponse(globalConfigurationService.getUserGroupList(getUser()));
    }

    // POST and DELETE on the same path grant or revoke super-admin rights for the named group. The
    // service decides whether the caller may do so.
    @Path("/admins/{group}")
    @POST
    public Response addSuperAdmins(@PathParam("group") String group) {
        return createResponse(globalConfigurationService.addSuperAdmins(getUser(), group));
    }

    @Path("/admins/{group}")
    @DELETE
    public Response deleteSuperAdmins(@PathParam("group") String group) {
        return createResponse(globalConfigurationService.deleteSuperAdmins(getUser(), group));
    }

    // Same pattern as the admin pair, but for access to the rates table.
    @Path("/rates/{group}")
    @POST
    public Response addRatesManagers(@PathParam("group") String group) {
        return createResponse(globalConfigurationService.grantAccessToTheRatesTable(getUser(), group));
    }

    @Path("/rates/{group}")
    @DELETE
    public Response deleteRatesManagers(@PathParam("group") String group) {
        return createResponse(globalConfigurationService.deleteAccessToTheRatesTable(getUser(), group));
    }

    @AnonymousAllowed
    @Path("/integration")
    @GET
    public Response getIntegration() {
        return createResponse(globalConfigurationService.getIntegration(getUser()));
    }

    @AnonymousAllowed
    @Path("/overtime")
    @GET
    public Response findOvertimeRules(@QueryParam("query") String query) {
        // JAX-RS passes null for `query` when the parameter is absent, so the service must accept
        // a null filter.
        return createResponse(globalConfigurationService.findOvertimeRules(getUser(), query));
    }

    @Path("/overtime")
    @POST
    public Response addOvertimeRules(OTRuleEditEntry rule) {
        return createResponse(globalConfigurationService.addOvertimeRule(getUser(), rule));
    }

    @Path("/overtime")
    @PUT
    public Response updateOvertimeRules(OTRuleEditEntry rule) {
        return createResponse(globalConfigurationService.updateOvertimeRule(getUser(), rule));
    }

    @Path("/overtime/{id}")
    @DELETE
    public Response deleteOvertimeRules(@PathParam("id") Long id) {
        return createResponse(globalConfigurationService.deleteOvertimeRule(getUser(), id));
    }

    @Path("/currency")
    @GET
    public Response getCurrencies() {
        return createResponse(globalConfigurationService.getCurrencies(getUser()));
    }

    @Path("/currency")
    @POST
    public Response addCurrency(CurrencyBean currency) {
        return createResponse(globalConfigurationService.createCurrency(getUser(), currency));
    }

    @Path("/currency/{id}")
    @DELETE
    public Response deleteCurrency(@PathParam("id") Long id) {
        return createResponse(globalConfigurationService.deleteCurrency(getUser(), id));
    }

    @Path("/currency/{id}")
    @PUT
    public Response updateCurrency(@PathParam("id") Long id, CurrencyBean currency) {
        return createResponse(globalConfigurationService.updateCurrency(getUser(), currency));
    }

    @AnonymousAllowed
    @Path("/xrates/reset")
    @GET
    public Response resetXRates() {
        // This endpoint is anonymous-allowed, so the permission test below is the only gate before
        // the caches are cleared.
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                // A missing user or one without rates permission gets 403 before any cache is
                // changed.
                if (user == null || !user.canManageRates()) {
                    return Response.status(Response.Status.FORBIDDEN).build();
                }

                // Both caches are flushed before the probe, so they stay empty even when the probe
                // then fails.
                exchangeRatesCache.flush();
                exchangeRatesRemoteCache.flush();

                // Make test call to get exchange rate and check response
                ServiceOutcome<BigDecimal> testRate = exchangeRateRemoteService.getExchangeRate("USD", "CAD");

                // A failed probe returns its error. Otherwise the reply carries no body, because
                // the flush has nothing to return.
                if (!testRate.isValid()) {
                    return createErrorResponse(testRate);
                }

                return createNoContentResponse();
            }
        });
    }

    @GET
    @Path("/customfields")
    @AnonymousAllowed
    public Response getFolioCustomFieldsWithDefaultDisplay() {
        return createResponse(globalConfigurationService.getFolioCustomFieldsWithDefaultDisplay(getUser()));
    }

    @GET
    @Path("/user/customfields")
    @AnonymousAllowed
    public Response getFolioCustomFieldsWithUserDisplay() {
        return createResponse(globalConfigurationService.getFolioCustomFieldsWithUserDisplay(getUser()));
    }

    @GET
    @Path("/find/customfields")
    @AnonymousAllowed
    public Response getFolioCustomFields(@QueryParam("query") final String query) {
        // `query` is final so the anonymous `Callable` can capture it.
        return response(new Callable<Response>() {

            @Override
            public Response call() throws Exception {
                return createResponse(globalConfigurationService.findFolioCustomFields(getUser(), query));
            }
        });
    }

    @GET
    @Path("/find/dynamicfields")
    @AnonymousAllowed
    public Response getFolioDynamicFields(@QueryParam("query") final String query) {
        return response(new Callable<Response>() {

            @Override
            public Response call() throws Exception {
                return createResponse(globalConfigurationService.findFolioDynamicFields(getUser(), query));
            }
        });
    }

    @AnonymousAllowed
    @Path("/ranking")
    @PUT
    public Response rankingFolioCustomField(CustomFieldEntry customFieldEntry) {
        // Only the entry's id is read. A request with no body gives a null entry and fails here,
        // before the service is called.
        return createResponse(globalConfigurationService.updateRanking(getUser(), customFieldEntry.id));
    }

    @AnonymousAllowed
    @Path("/ranking/{id}/sort/{asc}")
    @PUT
    public Response rankingFolioCustomField(@PathParam(value = "id") final Long id, @PathParam(value = "asc") final boolean asc) {
        return createResponse(globalConfigurationService.updateRankingSort(getUser(), id, asc));
    }

    @Path("/permission/sensible")
    @GET
    public Response hasPermissionToSeeSensibleData() {
        return response(new Callable<Response>() {

            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                // Anonymous callers get false rather than 403, because the null check comes before
                // `canManageRates`.
                return createSuccessResponse(new BooleanEntry(user != null && user.canManageRates()));
            }
        });
    }

    @Path("/permission/hidingempty")
    @GET
    public Response isHidingPortfoliosWithNoVisibleFolios() {
        return response(new Callable<Response>() {

            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                // The user may be null here, since the service is called without a check in this
                // resource.
                return createResponse(globalConfigurationService.isHidingPortfoliosWithNoVisibleFolios(user));
            }
        });
    }

    @Path("/permission/hidingempty/{hidingPortfoliosWithNoVisibleFolios}")
    @PUT
    public Response setHidingPortfoliosWithNoVisibleFolios(@PathParam(value = "hidingPortfoliosWithNoVisibleFolios") final boolean hidingPortfoliosWithNoVisibleFolios) {
        return response(new Callable<Response>() {

            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                return createResponse(globalConfigurationService.updateHidingPortfoliosWithNoVisibleFolios(user, hidingPortfoliosWithNoVisibleFolios));
            }
        });
    }
}
