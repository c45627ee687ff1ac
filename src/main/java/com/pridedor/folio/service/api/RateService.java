/*
 * Declares the rate operations: adding, updating and deleting a rate, each marked @Transactional.
 * It also looks rates up for users, roles, positions and folios, and lists members and roles with
 * their current rates. Observers registered on the service can be told about rate activity by an
 * implementation.
 */
package com.pridedor.folio.service.api;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.rate.MemberRates;
import com.pridedor.folio.model.rate.Rate;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.rate.RateObserver;

import java.util.List;

public interface RateService {
    /**
     * Page size cap of twenty rates, visible to callers and implementations alike.
     */
    int MAX_NUMBER_OF_RATES_PER_PAGE = 20;
    /**
     * Message keys for refusing a rate edit and a rate browse.
     */
    String NO_EDIT_PERMISSIONS_MESSAGE_KEY = "kt.folio.tempo.rate.edit.forbidden";
    String NO_BROWSE_PERMISSIONS_MESSAGE_KEY = "kt.folio.tempo.rate.browse.forbidden";

    @Transactional
    ServiceOutcome<Rate> addRate(FolioUser user, Rate rate);

    @Transactional
    ServiceOutcome<Rate> updateRate(FolioUser user, Rate rate);

    @Transactional
    ServiceOutcome<Rate> deleteRate(FolioUser user, Long rateId);

    ServiceOutcome<List<Rate>> getUserRatesOrDefault(FolioUser user, Folio folio, Position position);

    ServiceOutcome<List<Rate>> getCurrentUserRateOrDefault(FolioUser user, String targetCurrency, String userKey, Integer roleId);

    ServiceOutcome<Rate> getCurrentFolioPriceRateOrDefault(FolioUser user, Folio folio, Integer id, String currency);

    ServiceOutcome<List<Rate>> getRoleRatesOrDefault(FolioUser user, Position position);

    ServiceOutcome<List<Rate>> getDefaultRates(FolioUser user);

    /**
     * Two paging forms: one bounded by lower and upper, the other by offset and limit plus a
     * separate realLimit.
     */
    ServiceOutcome<MemberRates> getUsersWithCurrentRates(FolioUser user, String currency, String searchQuery, Integer lower, Integer upper);

    ServiceOutcome<MemberRates> getUsersWithCurrentRates(FolioUser user, String currency, String query, Integer offset, Integer limit, Integer realLimit);

    ServiceOutcome<MemberRates> getRolesWithCurrentRates(FolioUser folioUser);

    /**
     * Answers whether any rate exists for a link type and key, with no user argument.
     */
    ServiceOutcome<Boolean> hasRates(Rate.LinkType linkType, String key);

    ServiceOutcome<List<Rate>> getRates(FolioUser user, String key, Rate.LinkType linkType);

    /**
     * Observers are registered once on the service rather than passed with each call.
     */
    void registerAsRateObserver(RateObserver rateObserver);
}
