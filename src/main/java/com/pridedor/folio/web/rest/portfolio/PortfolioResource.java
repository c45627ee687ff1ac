/*
 * Exposes portfolio operations as a JSON REST resource under /portfolio. Each endpoint takes the
 * current user from the inherited base and passes it, with the request data, to PortfolioService,
 * then wraps the service outcome in a response. Mutating endpoints first resolve the target
 * portfolio through the inherited getPortfolio lookup and return its error outcome early, so the
 * service only receives portfolios the lookup accepted. Some reads run inside a Callable handed to
 * the inherited response helper. The nested SearchCriteriaEntry carries the filter criteria posted
 * to the search endpoint and, together with the free-text query, turns them into one Guava
 * predicate over folios.
 */
package com.pridedor.folio.web.rest.portfolio;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.GlobalConfigurationService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.service.portfolio.ByPartialName;
import com.pridedor.folio.service.portfolio.CustomAndByPartialName;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;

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
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Success and failure responses are built by the base class helpers createResponse and
 * createErrorResponse, so the JSON shape of both is decided there.
 */
@Path("/portfolio")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class PortfolioResource extends AbstractFolioResource {

    /**
     * Default cap for /list/options when max is absent or not a number, because NumberUtils.toInt
     * returns this fallback; for example max=abc gives 10 while max=25 gives 25.
     */
    private static final int MAX_SUGGESTIONS = 10;

    /**
     * Result limit that both search endpoints hand to getFoliosAndPortfoliosList; callers have no
     * parameter to change it.
     */
    public static final int MAX_SEARCH_RESULTS = 1000;

    /**
     * Used only by getDefault to read the default ranking field; the other services are held by
     * the base class.
     */
    private GlobalConfigurationService globalConfigurationService;

    /**
     * Spring injects all five services; four go to AbstractFolioResource and only the global
     * configuration service is kept here.
     */
    @Autowired
    public PortfolioResource(FolioUserService folioUserService,
                             FolioService folioService, PortfolioService portfolioService,
                             DateFormattingService datePickerHelper,
                             GlobalConfigurationService globalConfigurationService) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);

        this.globalConfigurationService = globalConfigurationService;
    }

    @POST
    public Response create(final PortfolioRequestEntry request) {
        // Unlike the update endpoints, create has no existence check; the request goes straight to
        // createPortfolio, whose outcome becomes the response.
        return createResponse(getPortfolioService().createPortfolio(getUser(), request));
    }

    @GET
    @AnonymousAllowed
    @Path("/{portfolioId}")
    public Response retrievePortfolio(@PathParam("portfolioId") Long portfolioId) {
        // Anonymous callers may read a single portfolio; what they receive is decided by
        // getPortfolioEntry from the current user.
        return createResponse(getPortfolioService().getPortfolioEntry(getUser(), portfolioId));
    }

    /**
     * Unlike the single-portfolio read above, this endpoint carries no AnonymousAllowed mark.
     */
    @GET
    @Path("/{portfolioId}/warnings")
    public Response getPortfolioWarnings(@PathParam("portfolioId") Long portfolioId) {
        return createResponse(getPortfolioService().getPortfolioWarnings(getUser(), portfolioId));
    }

    @GET
    @AnonymousAllowed
    @Path("/{portfolioId}/permissions")
    public Response retrievePortfolioPermissions(@PathParam("portfolioId") Long portfolioId) {
        return createResponse(getPortfolioService().getPortfolioPermissions(getUser(), portfolioId));
    }

    @GET
    @AnonymousAllowed
    @Path("/list")
    public Response getPortfolios() {
        // /list returns the hierarchy view, while /list/detailed returns getPortfolios; both
        // depend only on the current user.
        return createResponse(getPortfolioService().getPortfoliosHierarchy(getUser()));
    }

    @GET
    @AnonymousAllowed
    @Path("/list/detailed")
    public Response getPortfoliosWithFolios() {
        return createResponse(getPortfolioService().getPortfolios(getUser()));
    }

    /**
     * Suggestion lookup: the query is wrapped in CustomAndByPartialName as the filter, and max is
     * parsed leniently with MAX_SUGGESTIONS as the fallback.
     */
    @GET
    @AnonymousAllowed
    @Path("/list/options")
    public Response getPortfolios(@QueryParam("query") final String query,
            @QueryParam("max") final String maxResults) {
        // The service call is deferred into a Callable and passed to the inherited response helper
        // instead of calling createResponse directly; the parameters are final because the
        // anonymous class captures them.
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(getPortfolioService().getPortfolioList(getUser(), new CustomAndByPartialName(query),
                        NumberUtils.toInt(maxResults, MAX_SUGGESTIONS)));
            }
        });
    }


    @GET
    @AnonymousAllowed
    @Path("/default")
    public Response getDefault() {
        // Reads the default ranking field from global configuration, not from any portfolio.
        return createResponse(globalConfigurationService.getDefaultRankingField(getUser()));
    }


    /**
     * Pattern shared by the update, delete and association endpoints: resolve the portfolio by id,
     * return the lookup's error outcome unchanged if it is invalid, and otherwise pass the
     * resolved portfolio plus the request to the matching service method.
     */
    @PUT
    @Path("/update")
    public Response update(PortfolioRequestEntry updateRequest) {
        // updateRequest.id is read directly from the body, so a request without a body fails here
        // before any service call.
        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolio(updateRequest.id);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        return createResponse(getPortfolioService().updatePortfolio(getUser(), portfolioServiceOutcome.getReturnedValue(), updateRequest));
    }

    /**
     * Each /update/... path changes one attribute through its own service method, behind the same
     * lookup guard as /update.
     */
    @PUT
    @Path("/update/color")
    public Response updateColor(PortfolioRequestEntry updateRequest) {
        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolio(updateRequest.id);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        return createResponse(getPortfolioService().updateColor(getUser(), portfolioServiceOutcome.getReturnedValue(), updateRequest));
    }

    @PUT
    @Path("/update/name")
    public Response updateName(PortfolioRequestEntry updateRequest) {
        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolio(updateRequest.id);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        return createResponse(getPortfolioService().updateName(getUser(), portfolioServiceOutcome.getReturnedValue(), updateRequest));
    }

    @PUT
    @Path("/update/description")
    public Response updateDescription(PortfolioRequestEntry updateRequest) {
        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolio(updateRequest.id);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        return createResponse(getPortfolioService().updateDescription(getUser(), portfolioServiceOutcome.getReturnedValue(), updateRequest));
    }

    @PUT
    @Path("/update/owner")
    public Response updateOwner(PortfolioRequestEntry updateRequest) {
        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolio(updateRequest.id);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        return createResponse(getPortfolioService().updateOwner(getUser(), portfolioServiceOutcome.getReturnedValue(), updateRequest));
    }

    @PUT
    @Path("/update/currency")
    public Response updateCurrency(PortfolioRequestEntry updateRequest) {
        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolio(updateRequest.id);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        return createResponse(getPortfolioService().updateCurrency(getUser(), getPortfolio(updateRequest.id).getReturnedValue(), updateRequest));
    }

    @PUT
    @Path("{portfolioId}/update/ranking")
    public Response updateRanking(@PathParam("portfolioId") Long portfolioId, PortfolioRequestEntry updateRequest) {
        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolio(portfolioId);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        return createResponse(getPortfolioService().updateRanking(getUser(), getPortfolio(portfolioId).getReturnedValue(), updateRequest));
    }

    @PUT
    @Path("{portfolioId}/update/order")
    public Response updateOrder(@PathParam("portfolioId") Long portfolioId, CustomFieldEntry updateRequest) {
        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolio(portfolioId);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }

        return createResponse(getPortfolioService().updateOrder(getUser(), portfolioServiceOutcome.getReturnedValue(), updateRequest.descOrder));
    }


    @DELETE
    @Path("/{portfolioId}")
    public Response delete(@PathParam("portfolioId") Long portfolioId) {
        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolio(portfolioId);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        return createResponse(getPortfolioService().delete(getUser(), portfolioServiceOutcome.getReturnedValue()));
    }

    @PUT
    @Path("/associate")
    public Response associate(PortfolioRequestEntry updateRequest) {
        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolio(updateRequest.id);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        return createResponse(getPortfolioService().addFolios(getUser(), portfolioServiceOutcome.getReturnedValue(), updateRequest));
    }

    @PUT
    @Path("/{portfolioId}/unassociate/folio/{folioId}")
    public Response unAssociateFolio(@PathParam("portfolioId") Long portfolioId, @PathParam("folioId") Long folioId) {
        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolio(portfolioId);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        return createResponse(getPortfolioService().removeFolio(getUser(), portfolioServiceOutcome.getReturnedValue(), folioId));
    }

    @PUT
    @Path("/{portfolioId}/unassociate/portfolio/{childPortfolioId}")
    public Response unAssociatePortfolio(@PathParam("portfolioId") Long portfolioId,
                                         @PathParam("childPortfolioId") Long childPortfolioId) {
        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolio(portfolioId);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        return createResponse(getPortfolioService().removePortfolio(getUser(), portfolioServiceOutcome.getReturnedValue(), childPortfolioId));
    }

    @GET
    @Path("/{portfolioId}/actualize")
    public Response actualize(@PathParam("portfolioId") Long portfolioId) {
        ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolio(portfolioId);
        if (!portfolioServiceOutcome.isValid()) {
            return createErrorResponse(portfolioServiceOutcome);
        }
        ServiceOutcome<Boolean> actualizeServiceOutcome = getPortfolioService().actualize(getUser(), portfolioServiceOutcome.getReturnedValue());
        if (!actualizeServiceOutcome.isValid()) {
            return createErrorResponse(actualizeServiceOutcome);
        }
        return createNoContentResponse();
    }

    @GET
    @Path("/content")
    public Response getPortfolioContent(@QueryParam("id") final List<Long> portfolioIds) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(getPortfolioService().getPortfoliosContent(getUser(), portfolioIds));
            }
        });
    }

    @GET
    @Path("/timeline")
    public Response getFoliosTimelineInfo(@QueryParam("id") List<Long> portfolioIds) {
        return createResponse(getPortfolioService().getPortfoliosETC(getUser(), portfolioIds));
    }


    @GET
    @Path("/search")
    public Response getFolioAndPortfolioList(@QueryParam("query") String query) {
        List<SearchCriteriaEntry> params = Lists.newArrayList();
        return getFolioAndPortfolioList(query, params);
    }

    @POST
    @Path("/search")
    public Response getFolioAndPortfolioList(@QueryParam("query") final String query, final List<SearchCriteriaEntry> params) {
        return createResponse(getPortfolioService().getFoliosAndPortfoliosList(getUser(), query, params, MAX_SEARCH_RESULTS));
    }

    @GET
    @Path("{portfolioId}/customfields/filters")
    @AnonymousAllowed
    public Response getCustomFieldsForFiltering(@PathParam("portfolioId") final Long portfolioId,
                                                @QueryParam("expenditureCollectionTypes") final List<ExpenditureCollectionType> expenditureCollectionTypes,
                                                @QueryParam("customFieldTypes") final List<CustomFieldType> customFieldTypes) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolio(portfolioId);
                if (!portfolioServiceOutcome.isValid()) {
                    return createErrorResponse(portfolioServiceOutcome);
                }
                return createResponse(getPortfolioService().getCustomFieldsForFiltering(getUser(), portfolioServiceOutcome.get(),
                        expenditureCollectionTypes,
                        customFieldTypes));
            }
        });
    }

    /**
     * Wire form of one filter: id names either a Field constant or a numeric custom field id, and
     * values lists the accepted values for it.
     */
    public static @XmlRootElement class SearchCriteriaEntry extends RestTemplate {

        /**
         * XmlTransient keeps the enum out of the JAXB mapping; on the wire a field is identified
         * only by the string in id.
         */
        public static @XmlTransient enum Field {
            CUSTOMER,
            OWNER,
            STATUS,
            PORTFOLIOS
        }

        /**
         * Compared case-insensitively with the Field names, so status and STATUS select the same
         * filter.
         */
        public @XmlElement String id;

        public @XmlElement List<String> values;

        /**
         * Example: buildCriteria(Field.STATUS).havingValueIn("OPEN", "DONE") yields id STATUS with
         * values [OPEN, DONE].
         */
        public static SearchCriteriaEntry buildCriteria(final Field field) {
            SearchCriteriaEntry searchCriteriaEntry = new SearchCriteriaEntry();
            searchCriteriaEntry.id = field.name();
            return searchCriteriaEntry;
        }

        /**
         * Replaces any earlier values with a new list and returns this for chaining.
         */
        public SearchCriteriaEntry havingValueIn(String... values) {
            this.values = Lists.newArrayList(values);
            return this;
        }

        /*
            Selected values of the same field match any of them (IN);
            criteria of different fields are combined with AND.
         */
        public static Predicate<IFolio> buildSearchPredicate(String query, List<SearchCriteriaEntry> params) {
            // Worked case: query ab plus criteria CUSTOMER [x] and STATUS [s, t] gives three
            // predicates, so a folio must match the name, have customer x, and have status s or t.
            List<Predicate<IFolio>> predicates = Lists.newArrayList();

            // A null or empty query adds no name filter.
            if (!StringUtils.isEmpty(query)) {
                predicates.add(new ByPartialName(query));
            }

            // A null or empty criteria list adds nothing.
            if (params != null && params.size() > 0) {
                for (SearchCriteriaEntry searchCriteriaEntry : params) {
                    predicates.addAll(searchCriteriaEntry.toFolioPredicates());
                }
            }

            // Guava's and over an empty list always returns true, so with no query and no criteria
            // every folio passes.
            return Predicates.and(predicates);
        }

        public List<Predicate<IFolio>> toFolioPredicates() {
            List<Predicate<IFolio>> predicates = Lists.newArrayList();
            // The built-in fields are checked in order before id is treated as a custom field id;
            // a null id throws NullPointerException here.
            if (id.equalsIgnoreCase(Field.CUSTOMER.name())) {
                predicates.add(IFolio.Predicates.hasCustomerIn(values));
            } else if (id.equalsIgnoreCase(Field.OWNER.name())) {
                predicates.add(IFolio.Predicates.hasOwnerIn(values));
            } else if (id.equalsIgnoreCase(Field.STATUS.name())) {
                predicates.add(IFolio.Predicates.hasStatusIn(values));
            } else if (id.equalsIgnoreCase(Field.PORTFOLIOS.name())) {
                /* Portfolio criteria yield no folio predicates */
                return Lists.newArrayList();
            } else {
                // Any id that is not a Field name is parsed as a custom field id; a non-numeric
                // one such as foo makes Long.valueOf throw NumberFormatException.
                predicates.add(IFolio.Predicates.hasCustomFieldValue(Long.valueOf(id), values));
            }

            return predicates;
        }
    }
}
