/*
 * Exposes rate operations as JSON endpoints under /rate: reading current or default rates, adding,
 * updating and deleting rates, listing users or roles with their current rate, listing the rates
 * of one link, and checking whether a link has any rates. Each handler wraps its work in a
 * Callable that it passes to the inherited response method. The handlers call RateService with the
 * calling user and convert the results through RateFactory, and an invalid outcome is turned into
 * an error response by createErrorResponse. Add, update and delete answer with the refreshed list
 * of rates for the affected link rather than the single changed rate.
 */
package com.pridedor.folio.web.rest.folio.rate;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.rate.MemberRates;
import com.pridedor.folio.model.rate.Rate;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.RateService;
import com.pridedor.folio.web.rest.AbstractResource;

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

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

@Path("/rate")
@Consumes(APPLICATION_JSON)
@Produces(APPLICATION_JSON)
public class RateResource extends AbstractResource {
    private FolioService folioService;
    private RateService rateService;
    private RateFactory rateFactory;

    public RateResource(FolioUserService folioUserService,
                        FolioService folioService,
                        RateService rateService,
                        RateFactory rateFactory) {
        super(folioUserService);
        this.folioService = folioService;
        this.rateService = rateService;
        this.rateFactory = rateFactory;
    }

    @GET
    @Path("/default")
    public Response retrieveRate(@QueryParam("userKey") final String userKey,
                                 @QueryParam("currencyCode") final String currencyCode,
                                 @QueryParam("roleId") final Integer roleId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                // The outcome is always valid, so its returned value is passed straight to the
                // factory.
                ServiceOutcome<List<Rate>> outcome = rateService.getCurrentUserRateOrDefault(user, currencyCode, userKey, roleId);
                return Response.ok(rateFactory.createRates(outcome.getReturnedValue())).build();
            }
        });
    }

    @GET
    @Path("/price/default")
    public Response getPriceRateForRole(@QueryParam("folioId") final Long folioId, @QueryParam("roleId") final Integer roleId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                ServiceOutcome<Folio> folio = folioService.getFolio(user, folioId);
                // An invalid folio outcome stops the request here; otherwise the folio's own
                // currency code selects the price rate.
                if (!folio.isValid()) {
                    return createErrorResponse(folio);
                }
                ServiceOutcome<Rate> persistedRate = rateService.getCurrentFolioPriceRateOrDefault(user, folio.get(), roleId, folio.get().getCurrencyCode());
                if (!persistedRate.isValid()) {
                    return createErrorResponse(persistedRate);
                }
                return Response.ok(rateFactory.createRate(user, persistedRate.get())).build();
            }
        });
    }

    @POST
    public Response addRate(final RateBean rateEntry) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                Rate rate = rateFactory.toModel(user, rateEntry);
                ServiceOutcome<Rate> persistedRate = rateService.addRate(user, rate);
                if (!persistedRate.isValid()) {
                    return createErrorResponse(persistedRate);
                }
                // Every rate of the new rate's link is read again, so the reply carries the full
                // list including the addition, with the current rate flagged.
                ServiceOutcome<List<Rate>> rates = rateService.getRates(user, rate.getLinkKey(), rate.getLinkType());
                if (!rates.isValid()) {
                    return createErrorResponse(persistedRate);
                }
                return Response.ok(rateFactory.createRates(rates.getReturnedValue())).build();
            }
        });

    }

    @PUT
    public Response updateRate(final RateBean rateEntry) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                // Follows the same flow as addRate; the bean's id is carried into the model rate
                // that updateRate persists.
                Rate rate = rateFactory.toModel(user, rateEntry);
                ServiceOutcome<Rate> persistedRate = rateService.updateRate(user, rate);
                if (!persistedRate.isValid()) {
                    return createErrorResponse(persistedRate);
                }
                ServiceOutcome<List<Rate>> rates = rateService.getRates(user, rate.getLinkKey(), rate.getLinkType());
                if (!rates.isValid()) {
                    return createErrorResponse(persistedRate);
                }
                return Response.ok(rateFactory.createRates(rates.getReturnedValue())).build();
            }
        });
    }

    @DELETE
    @Path("/{rateId}")
    public Response deleteRate(final @PathParam("rateId") Long rateId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                ServiceOutcome<Rate> deletedRate = rateService.deleteRate(user, rateId);
                if (!deletedRate.isValid()) {
                    return createErrorResponse(deletedRate);
                }
                // The request carries only the rate id, so the deleted rate supplies the link key
                // and type, and the reply lists the rates that remain for that link.
                ServiceOutcome<List<Rate>> rates = rateService.getRates(user, deletedRate.getReturnedValue().getLinkKey(), deletedRate.getReturnedValue().getLinkType());
                if (!rates.isValid()) {
                    return createErrorResponse(deletedRate);
                }
                return Response.ok(rateFactory.createRates(rates.getReturnedValue())).build();
            }
        });
    }

    @GET
    @Path("/{linkType}/list")
    public Response listUsersWithCurrentRate(@PathParam("linkType") String linkType,
                                             @QueryParam("query") String query,
                                             @QueryParam("group") String group,
                                             @QueryParam("team") Integer teamId,
                                             @QueryParam("index") Integer index,
                                             @QueryParam("maxResults") Integer maxResults) {
        // The user is resolved before the Callable is built, whereas the handlers above resolve it
        // inside the Callable.
        final FolioUser user = getUser();
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                ServiceOutcome<MemberRates> outcome;
                // A role link type lists roles and ignores the query, group, team and paging
                // parameters; any other link type lists users filtered and paged by them.
                final Rate.LinkType rateLinkType = Rate.LinkType.of(linkType);
                if (rateLinkType.isRole()) {
                    outcome = rateService.getRolesWithCurrentRates(user);
                } else {
                    outcome = rateService.getUsersWithCurrentRates(user, query, group, teamId, index, maxResults);
                }

                if (!outcome.isValid()) {
                    return createErrorResponse(outcome);
                }
                return Response.ok(rateFactory.createRates(user, outcome.getReturnedValue())).build();
            }
        });
    }

    @GET
    @Path("/{linkType}/{linkKey}")
    public Response listRatesOfUser(@PathParam("linkType") String linkType, @PathParam("linkKey") final String linkKey) {
        final FolioUser user = getUser();
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // A link key equal to the DEFAULT name forces the DEFAULT type whatever the path
                // says, so "/role/DEFAULT" reads the default rates; this matches the rule in
                // toModel.
                final Rate.LinkType rateLinkType = linkKey.equals(Rate.LinkType.DEFAULT.name()) ? Rate.LinkType.DEFAULT : Rate.LinkType.of(linkType);
                ServiceOutcome<List<Rate>> rates = rateService.getRates(user, linkKey, rateLinkType);
                if (!rates.isValid()) {
                    return createErrorResponse(rates);
                }
                return Response.ok(rateFactory.createRates(rates.getReturnedValue())).build();
            }
        });
    }

    @GET
    @Path("/{linkType}/{linkKey}/exists")
    public Response hasUserRates(@PathParam("linkType") String linkType, @PathParam("linkKey") final String linkKey) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                final Rate.LinkType rateLinkType = linkKey.equals(Rate.LinkType.DEFAULT.name()) ? Rate.LinkType.DEFAULT : Rate.LinkType.of(linkType);
                // Applies the same DEFAULT override as listRatesOfUser, and returns the service
                // result through createResponse without converting it through RateFactory.
                return createResponse(rateService.hasRates(rateLinkType, linkKey));
            }
        });
    }
}
