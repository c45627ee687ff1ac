/*
 * Serves exchange rates as JSON under the exchangerate path. Each endpoint wraps its work in a
 * Callable passed to the inherited response helper, gets the user first and turns the service
 * outcome into a response. Adding, updating or deleting a rate replies with the full list of
 * stored rates for that rate's source currency, through the private getExchangeRatesFor that the
 * public lookup also uses. The pair lookup asks the remote service instead and builds a model that
 * is never stored.
 */
package com.pridedor.folio.web.rest.folio.exchangerate;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.exchangerate.ExchangeRate;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.ExchangeRateRemoteService;
import com.pridedor.folio.service.api.ExchangeRateService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.web.rest.AbstractResource;
import com.pridedor.folio.web.rest.CurrencyEntry;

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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;

@Path("/exchangerate")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class ExchangeRateResource extends AbstractResource {

    /**
     * Used only by getCurrentRateFor; the other endpoints go through exchangeRateService.
     */
    private ExchangeRateRemoteService exchangeRateRemoteService;
    private ExchangeRateService exchangeRateService;
    private ExchangeRateFactory exchangeRateFactory;

    public ExchangeRateResource(FolioUserService folioUserService, ExchangeRateRemoteService exchangeRateRemoteService,
                                ExchangeRateService exchangeRateService, ExchangeRateFactory exchangeRateFactory) {
        super(folioUserService);
        this.exchangeRateRemoteService = exchangeRateRemoteService;
        this.exchangeRateService = exchangeRateService;
        this.exchangeRateFactory = exchangeRateFactory;
    }

    /**
     * A path with two segments matches this source and target pair, while a single segment goes to
     * getExchangeRatesFor.
     */
    @GET
    @Path("/{source}/{target}")
    public Response getCurrentRateFor(final @PathParam("source") String sourceCurrency,
                                      final @PathParam("target") String targetCurrency) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                // This model is built in memory only and never passed to exchangeRateService, so
                // the lookup stores nothing.
                ExchangeRate exchangeRate = new ExchangeRate(null);
                // Codes are uppercased before the lookup, so usd and USD produce the same request.
                exchangeRate.setSourceCurrency(StringUtils.upperCase(sourceCurrency));
                exchangeRate.setTargetCurrency(StringUtils.upperCase(targetCurrency));
                // Source and target are read back from the model, so the remote service receives
                // the uppercased codes.
                exchangeRate.setRate(exchangeRateRemoteService.getExchangeRate(exchangeRate.getSourceCurrency(), exchangeRate.getTargetCurrency()).get());
                return Response.ok(exchangeRateFactory.createExchangeRate(user, exchangeRate)).build();
            }
        });
    }

    @POST
    @Path("/")
    public Response addExchangeRate(final ExchangeRateBean exchangeRateBean) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                // The bean is turned into a model for this user before it is handed to the
                // service.
                ExchangeRate exchangeRate = exchangeRateFactory.toModel(user, exchangeRateBean);
                final ServiceOutcome<ExchangeRate> persistedExchangeRate = exchangeRateService.addExchangeRate(user, exchangeRate);
                // An invalid outcome returns the error response and skips reloading the list.
                if (!persistedExchangeRate.isValid()) {
                    return createErrorResponse(persistedExchangeRate);
                }
                // On success the reply is the whole list for the stored rate's source currency
                // rather than the single rate, so a client can replace its list from one reply.
                return getExchangeRatesFor(user, persistedExchangeRate.get().getSourceCurrency());
            }
        });
    }

    @PUT
    @Path("/")
    public Response updateExchangeRate(final ExchangeRateBean exchangeRateBean) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                // Follows the same flow as addExchangeRate: the outcome decides between an error
                // response and the refreshed list for the source currency.
                ExchangeRate exchangeRate = exchangeRateFactory.toModel(user, exchangeRateBean);
                final ServiceOutcome<ExchangeRate> persistedExchangeRate = exchangeRateService.updateExchangeRate(user, exchangeRate);
                if (!persistedExchangeRate.isValid()) {
                    return createErrorResponse(persistedExchangeRate);
                }
                return getExchangeRatesFor(user, persistedExchangeRate.get().getSourceCurrency());
            }
        });
    }

    @DELETE
    @Path("/{id}")
    public Response deleteExchangeRate(final @PathParam("id") Long id) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                // The deleted rate returned in the outcome supplies the source currency whose
                // remaining rates are listed.
                final ServiceOutcome<ExchangeRate> deletedExchangeRate = exchangeRateService.deleteExchangeRate(user, id);
                if (!deletedExchangeRate.isValid()) {
                    return createErrorResponse(deletedExchangeRate);
                }
                return getExchangeRatesFor(user, deletedExchangeRate.get().getSourceCurrency());
            }
        });
    }

    @GET
    @Path("/")
    public Response getExchangeRateSources() {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();

                // The source currencies come back as currency entries, and the outcome goes
                // straight to createResponse without the isValid branch used by the other
                // endpoints.
                ServiceOutcome<List<CurrencyEntry>> sources = exchangeRateService.getExchangeRateSources(user);
                return createResponse(sources);
            }
        });
    }

    /**
     * Lookup by a single path segment that lists the stored rates for that source currency; unlike
     * the pair lookup, the code is passed on as given and not uppercased.
     */
    @GET
    @Path("/{currencyCode}")
    public Response getExchangeRatesFor(final @PathParam("currencyCode") String currencyCode) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                FolioUser user = getUser();
                return getExchangeRatesFor(user, currencyCode);
            }
        });
    }

    /**
     * Used by the public lookup and the three endpoints that change data. It fetches the rates for
     * one source currency and converts them to beans for the user, or returns the error response
     * when the outcome is invalid.
     */
    private Response getExchangeRatesFor(FolioUser user, String currencyCode) {
        ServiceOutcome<List<ExchangeRate>> exchangeRates = exchangeRateService.getExchangeRatesForSourceCurrencyCode(user, currencyCode);
        if (!exchangeRates.isValid()) {
            return createErrorResponse(exchangeRates);
        }

        return Response.ok(exchangeRateFactory.createExchangeRates(user, exchangeRates.get())).build();
    }

}
