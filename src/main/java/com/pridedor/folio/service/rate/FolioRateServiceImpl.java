/*
 * Manages cost and price rates for folios and notifies registered observers whenever a rate is
 * added, changed or deleted. Most operations first require canManageRates; writes then pass the
 * rate validator before going to the cost-rate DAO. Lookups fall back in order: first the member's
 * own rates, then the role's rates, then the default rates. Price rates come from the folio's rate
 * table or the default price table. Current-rate queries pick one rate with Rate.findCurrentRate
 * and convert it to a target currency using today's exchange rate. Listings pair sorted users or
 * roles with their current rate, with the default rate placed first.
 */
package com.pridedor.folio.service.rate;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.accounts.rates.api.RateTable;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.exchangerate.ExchangeRateDao;
import com.pridedor.folio.model.exchangerate.ExchangeRates;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.rate.CostRateDao;
import com.pridedor.folio.model.rate.MemberRate;
import com.pridedor.folio.model.rate.MemberRates;
import com.pridedor.folio.model.rate.Rate;
import com.pridedor.folio.model.team.TeamRoleComparator;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.RateService;
import com.pridedor.folio.service.api.RateTableService;
import com.pridedor.folio.service.team.TempoTeamRoleService;
import com.pridedor.folio.service.user.TeamUserRepository;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.team.api.role.TeamRole;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioRateServiceImpl extends AbstractResultService implements RateService {

    @Autowired private CostRateDao costRateDao;
    @Autowired private RateValidator rateValidator;
    @Autowired private TeamUserRepository teamUserRepository;
    @Autowired private TempoTeamRoleService tempoTeamRoleService;
    @Autowired private ExchangeRateDao exchangeRateDao;
    @Autowired private RateTableService rateTableService;

    /**
     * Filled by registerAsRateObserver. Each successful add, update and delete calls every
     * observer in registration order, on the calling thread, after the DAO call returns.
     */
    private List<RateObserver> rateObservers = Lists.newArrayList();

    @Override
    public void registerAsRateObserver(RateObserver rateObserver) {
        rateObservers.add(rateObserver);
    }

    @Override
    public ServiceOutcome<Rate> addRate(FolioUser user, Rate rate) {
        if (!user.canManageRates()) {
            return editRatesPermissionRequired(user);
        }

        // Validation runs before anything is stored. When it reports errors, the outcome carries
        // the errors together with the caller's rate, and nothing is persisted or notified.
        ErrorCollection validationResult = rateValidator.validateRate(user, rate);
        if (validationResult.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(validationResult, rate);
        }
        // The DAO receives the rate's field map, not the Rate itself. Observers and the caller get
        // the rate the DAO returns, not the input object.
        Rate addedRate = costRateDao.persist(user, rate.toFieldsMap());

        for (RateObserver rateObserver : rateObservers) {
            rateObserver.rateAdded(addedRate);
        }

        return ServiceOutcomeImpl.ok(addedRate);
    }

    @Override
    public ServiceOutcome<Rate> updateRate(FolioUser user, Rate rate) {
        if (!user.canManageRates()) {
            return editRatesPermissionRequired(user);
        }

        ErrorCollection validationResult = rateValidator.validateRate(user, rate);
        if (validationResult.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(validationResult, rate);
        }
        // As in addRate, observers receive the rate returned by the DAO.
        Rate updatedRate = costRateDao.update(user, rate);

        for (RateObserver rateObserver : rateObservers) {
            rateObserver.rateModified(updatedRate);
        }

        return ServiceOutcomeImpl.ok(updatedRate);
    }

    @Override
    public ServiceOutcome<Rate> deleteRate(FolioUser user, Long rateId) {
        if (!user.canManageRates()) {
            return editRatesPermissionRequired(user);
        }

        // The rate is read before deletion so that it can still be handed to observers and
        // returned once the row is gone. An unknown id yields the validator's not-found error with
        // a null value.
        Maybe<Rate> rate = costRateDao.getRate(rateId);
        if (!rate.isDefined()) {
            return ServiceOutcomeImpl.from(rateValidator.createRateNotFoundError(user), null);
        }
        costRateDao.delete(rateId);

        for (RateObserver rateObserver : rateObservers) {
            rateObserver.rateDeleted(rate.get());
        }

        return ServiceOutcomeImpl.ok(rate.get());
    }

    @Override
    public ServiceOutcome<List<Rate>> getRates(FolioUser user, String linkKey, Rate.LinkType linkType) {
        // Viewing uses the same canManageRates check as editing. Only the error message differs
        // (the browse key instead of the edit key).
        if (!user.canManageRates()) {
            return viewRatesPermissionRequired(user);
        }

        List<Rate> userRates = costRateDao.findByLinkKeyAndType(linkKey, linkType);
        return ServiceOutcomeImpl.ok(userRates);
    }

    @Override
    public ServiceOutcome<List<Rate>> getUserRatesOrDefault(FolioUser user, Folio folio, Position position) {
        if (!user.canManageRates()) {
            return viewRatesPermissionRequired(user);
        }

        // Revenue positions are priced from rate tables. All other positions use stored cost
        // rates.
        return ServiceOutcomeImpl.ok(
            position.isRevenue() ? getPriceRates(user, folio, position) : getCostRates(user, folio, position)
        );
    }

    private List<Rate> getPriceRates(FolioUser user, Folio folio, Position position) {
        return getPriceRatesForRole(user, folio, position.getTeamRoleId());
    }

    /**
     * Falls back in four steps. With no table at all, it returns a single rate of 1 in the folio's
     * currency from the folio start date. Otherwise it uses the table's entries for this role; if
     * there are none, it uses the table's DEFAULT_RATE entries; if those are also empty, it
     * returns a rate of 1 in the table's currency at the table's effective date.
     */
    private List<Rate> getPriceRatesForRole(FolioUser user, Folio folio, Integer teamRoleId) {
        RateTable priceRateTable = getPriceRateTable(user, folio);
        // Null only when both the folio's own table and the default price table are absent.
        if (priceRateTable == null) {
            return Lists.newArrayList(defaultFolioPriceRate(folio));
        }

        Collection<com.pridedor.accounts.rates.api.Rate> ratesForRole = getRatesForRole(priceRateTable, teamRoleId);
        if (ratesForRole.isEmpty()) {
            ratesForRole = getDefaultRates(priceRateTable);
        }

        if (ratesForRole.isEmpty()) {
            return Lists.newArrayList(Rate.createDefaultRate(
                    BigDecimal.valueOf(1), priceRateTable.getCurrencyCode(), priceRateTable.getEffectiveDate()
            ));
        }

        // The transformed view is copied into a list, so callers get a standalone List.
        return Lists.newArrayList(Iterables.transform(ratesForRole, priceRateToFolioRate(priceRateTable)));
    }

    private Rate defaultFolioPriceRate(Folio folio) {
        return Rate.createDefaultRate(BigDecimal.valueOf(1), folio.getCurrencyCode(), folio.getStartDate());
    }

    private static Function<com.pridedor.accounts.rates.api.Rate,Rate> priceRateToFolioRate(final RateTable priceRateTable) {
        return new Function<com.pridedor.accounts.rates.api.Rate, Rate>() {
            @Override
            public Rate apply(com.pridedor.accounts.rates.api.Rate priceRate) {
            // Each converted rate takes its currency and effective date from the table, not from
            // the entry. Only the link id and the amount come from the entry.
            return Rate.createRoleRate(
                priceRate.getLinkId(), BigDecimal.valueOf(priceRate.getAmount()),
                priceRateTable.getCurrencyCode(), priceRateTable.getEffectiveDate()
            );
        }};
    }

    @Nullable
    private RateTable getPriceRateTable(FolioUser user, Folio folio) {
        // An invalid outcome (for example NOT_FOUND for an unknown id) or a null table, which is
        // what a null rateTableId produces, falls back to the default table. That default may
        // itself be null.
        ServiceOutcome<RateTable> priceRateTable = rateTableService.getPriceRateTable(user, folio.getRateTableId());
        if (!priceRateTable.isValid() || priceRateTable.get() == null) {
            return rateTableService.getDefaultPriceRateTable().get();
        }

        return priceRateTable.get();
    }

    private Collection<com.pridedor.accounts.rates.api.Rate> getRatesForRole(RateTable priceTable, Integer roleId) {
        return getRatesFor(priceTable, com.pridedor.accounts.rates.api.Rate.LinkType.TEAM_ROLE, roleId);
    }

    private Collection<com.pridedor.accounts.rates.api.Rate> getDefaultRates(RateTable priceTable) {
        return getRatesFor(priceTable, com.pridedor.accounts.rates.api.Rate.LinkType.DEFAULT_RATE, null);
    }

    private Collection<com.pridedor.accounts.rates.api.Rate> getRatesFor(final RateTable priceTable, final com.pridedor.accounts.rates.api.Rate.LinkType linkType, final Integer linkTypeId) {
        // Collections2.filter returns a live view over the table's rates, and the predicate is
        // re-evaluated each time the view is iterated.
        return Collections2.filter(priceTable.getRates(), new Predicate<com.pridedor.accounts.rates.api.Rate>() {
            @Override
            public boolean apply(com.pridedor.accounts.rates.api.Rate rate) {
                // ObjectUtils.compare is null-safe and treats two nulls as equal. So the
                // DEFAULT_RATE lookup, which passes null, matches only entries whose link id is
                // null, and a null role id matches only entries with a null link id.
                return linkType == rate.getLinkType() && ObjectUtils.compare(linkTypeId, rate.getLinkId()) == 0;
            }
        });
    }

    private List<Rate> getCostRates(FolioUser user, Folio folio, Position position) {
        // All fallback decisions below compare against this date, which the position computes with
        // the folio start date as its argument.
        final LocalDate earliestDate = position.getEarliestAllocationDate(folio.getStartDate());

        // Starts from the member's own rates. The two calls then add the role's rates, and after
        // that the default rates, but only where the earlier rates leave a gap.
        List<Rate> costRates = costRateDao.findByUserKey(position.getMember());
        // The supplier defers the DAO query, so the role or default rates are fetched only when
        // updateCostRates actually needs them.
        updateCostRates(costRates, () -> costRateDao.findByRoleId(position.getTeamRoleId()), earliestDate);
        updateCostRates(costRates, () -> costRateDao.getDefaultRates(user), earliestDate);
        return costRates;
    }

    // Uses the fallback rates when there are none; otherwise adds the older fallback rates
    // if the earliest known rate starts after the earliest allocation date
    private void updateCostRates(List<Rate> costRates, Supplier<List<Rate>> rates, LocalDate earliestAllocationDate) {
        // Treats the last element as the earliest-effective rate. When that rate is undated, or
        // starts on or before the allocation date, nothing is added.
        if (costRates.isEmpty()) {
            costRates.addAll(rates.get());
        } else if (!costRates.get(costRates.size() - 1).hasNoEffectiveDate()
            && costRates.get(costRates.size() - 1).getEffectiveDate().isAfter(earliestAllocationDate)) {
            Rate earliestRate = costRates.get(costRates.size() - 1);

            List<Rate> ratesToAdd = new ArrayList<>(rates.get());
            // Keeps only fallback rates that are undated or that start strictly before the current
            // earliest rate. Example: the earliest member rate starts on day 10 and allocations
            // start on day 1. A role rate from day 5 is appended; one from day 10 or day 12 is
            // dropped. The default-rate pass then compares against the list as already extended.
            ratesToAdd.removeIf(r -> !r.hasNoEffectiveDate() && !r.getEffectiveDate().isBefore(earliestRate.getEffectiveDate()));
            costRates.addAll(ratesToAdd);
        }
    }

    @Override
    public ServiceOutcome<List<Rate>> getCurrentUserRateOrDefault(FolioUser user, String targetCurrency, String userKey, Integer roleId) {
        List<Rate> userRates = Lists.newArrayList();

        // Member rates are consulted only for callers who can manage rates and only for a real
        // key. An empty key or the literal "unassigned" skips straight to the role and default
        // rates. This method has no permission error.
        if (user.canManageRates() && !StringUtils.isEmpty(userKey) && !"unassigned".equals(userKey)) {
            userRates.addAll(costRateDao.findByUserKey(userKey));
        }

        if (userRates.isEmpty() && roleId != null) {
            // The list is replaced by the DAO result rather than appended to.
            userRates = costRateDao.findByRoleId(roleId);
        }

        if (userRates.isEmpty()) {
            userRates = costRateDao.getDefaultRates(user);
        }

        // The resulting list holds at most one rate, already converted to the target currency.
        return getCurrentConvertedRate(targetCurrency, userRates);
    }

    @Override
    public ServiceOutcome<Rate> getCurrentFolioPriceRateOrDefault(FolioUser user, Folio folio, Integer roleId, String targetCurrency) {
        List<Rate> priceRates = getPriceRatesForRole(user, folio, roleId);
        Maybe<Rate> currentRate = Rate.findCurrentRate(priceRates);
        // A missing current rate still gives an ok outcome, with a null value rather than an
        // error.
        return currentRate.isDefined()
            ? ServiceOutcomeImpl.ok(convertRate(targetCurrency, currentRate.get()))
            : ServiceOutcomeImpl.ok((Rate) null);
    }

    private ServiceOutcome<List<Rate>> getCurrentConvertedRate(String targetCurrency, List<Rate> rates) {
        Maybe<Rate> current = Rate.findCurrentRate(rates);
        List<Rate> currentRate = Lists.newArrayList();
        if (current.isDefined()) {
            currentRate.add(current.get());
        }

        return ServiceOutcomeImpl.ok(convertRates(targetCurrency, currentRate));
    }

    private Rate convertRate(String targetCurrency, Rate rate) {
        // The exchange-rate set is keyed by the target currency, and today's factor for the rate's
        // own currency is taken from it. Each call repeats the DAO lookup.
        ExchangeRates exchangeRates = exchangeRateDao.getExchangeRates(targetCurrency);
        BigDecimal exchangeRate = exchangeRates.forCurrency(rate.getCurrency()).forToday();
        return rate.convertTo(targetCurrency, exchangeRate);
    }

    private List<Rate> convertRates(String targetCurrency, List<Rate> rates) {
        List<Rate> convertedRates = Lists.newArrayList();
        for (Rate rate : rates) {
            convertedRates.add(convertRate(targetCurrency, rate));
        }

        return convertedRates;
    }

    @Override
    public ServiceOutcome<List<Rate>> getRoleRatesOrDefault(FolioUser user, Position position) {
        if (!user.canManageRates()) {
            return viewRatesPermissionRequired(user);
        }

        // Unlike getCostRates, there is no merging: role rates are used alone, and the default
        // rates are used only when the role has none.
        List<Rate> userRates = costRateDao.findByRoleId(position.getTeamRoleId());
        if (userRates.isEmpty()) {
            userRates = costRateDao.getDefaultRates(user);
        }

        return ServiceOutcomeImpl.ok(userRates);
    }

    @Override
    public ServiceOutcome<List<Rate>> getDefaultRates(FolioUser user) {
        if (!user.canManageRates()) {
            return viewRatesPermissionRequired(user);
        }

        return ServiceOutcomeImpl.ok(costRateDao.getDefaultRates(user));
    }

    @Override
    public ServiceOutcome<MemberRates> getUsersWithCurrentRates(FolioUser user, String query, String group, Integer teamId,
        Integer index) {

        // Pages of 20 when no size is given.
        return getUsersWithCurrentRates(user, query, group, teamId, index, 20);
    }

    @Override
    public ServiceOutcome<MemberRates> getUsersWithCurrentRates(FolioUser user, String query, String group, Integer teamId,
            Integer index, Integer maxNumberOfRates) {
        if (!user.canManageRates()) {
            return viewRatesPermissionRequired(user);
        }

        // A null size also means 20.
        maxNumberOfRates = (maxNumberOfRates == null) ? 20 : maxNumberOfRates;

        List<MemberRate> currentUserRates = Lists.newArrayList();

        Collection<TempoUser> users = teamUserRepository.getUsers(group, teamId);

        if (!StringUtils.isBlank(query)) {
            // A blank query keeps every user. Otherwise users are kept only if their display name
            // contains the query.
            users = Lists.newArrayList(Iterables.filter(users, TempoUser.Predicates.withDisplayNameContaining(query)));
        }

        // The total reflects the filter but not the paging, so a client can compute page counts
        // from it.
        int totalUserCountAfterFiltering = users.size();

        Set<TempoUser> sortedUsers = Sets.newTreeSet(TempoUser.Comparators.byAscendingDisplayName());
        sortedUsers.addAll(users);

        int indexAsInt = index == null ? 0 : index;
        // i is the zero-based position in display-name order. Positions before index are skipped,
        // and the loop stops after maxNumberOfRates users. Example: index 20 with size 20 takes
        // positions 20 through 39.
        int i = -1;

        for (TempoUser tempoUser : sortedUsers) {
            i++;
            if (i < indexAsInt) {
                continue;
            }
            if (i >= indexAsInt + maxNumberOfRates) {
                break;
            }
            // getOrNull leaves the rate null for a user with no current rate, and that user is
            // still listed.
            currentUserRates.add(new MemberRate(tempoUser, costRateDao.getCurrentRate(tempoUser.getKey(), Rate.LinkType.USER)
                    .getOrNull()));
        }

        // The default rate is inserted at position 0 after paging, so a page holds up to
        // maxNumberOfRates + 1 entries. The end value adds that entry's count too: index 20 with
        // 15 users left gives 16 entries and an end value of 35.
        currentUserRates.add(0, new MemberRate(costRateDao.getCurrentDefaultRate(user)));

        return ServiceOutcomeImpl.ok(new MemberRates(currentUserRates, totalUserCountAfterFiltering, indexAsInt, Math.max(
            indexAsInt + currentUserRates.size() - 1, 0)));
    }

    @Override
    public ServiceOutcome<MemberRates> getRolesWithCurrentRates(FolioUser user) {
        if (!user.canManageRates()) {
            return viewRatesPermissionRequired(user);
        }

        List<MemberRate> currentRoleRates = Lists.newArrayList();

        // Roles are not filtered or paged. Every role is listed in TeamRoleComparator order.
        Collection<TeamRole> roles = tempoTeamRoleService.getTempoTeamRoles(user).list();

        Set<TeamRole> sortedRoles = Sets.newTreeSet(new TeamRoleComparator());
        sortedRoles.addAll(roles);

        for (TeamRole role : sortedRoles) {
            // Role rates are stored under the role id as a string key with the ROLE link type.
            currentRoleRates.add(new MemberRate(role, costRateDao.getCurrentRate(String.valueOf(role.getId()), Rate.LinkType.ROLE)
                    .getOrNull()));
        }

        currentRoleRates.add(0, new MemberRate(costRateDao.getCurrentDefaultRate(user)));

        // Here the total counts the default entry as well. Example: 4 roles give 5 entries, a
        // start of 0 and an end of 4.
        return ServiceOutcomeImpl.ok(new MemberRates(currentRoleRates, currentRoleRates.size(), 0, Math
                .max(currentRoleRates.size() - 1, 0)));
    }

    @Override
    public ServiceOutcome<Boolean> hasRates(Rate.LinkType linkType, String userKey) {
        // No permission check: any caller can learn whether rates exist for a key and link type.
        return ServiceOutcomeImpl.ok(costRateDao.countRates(userKey, linkType) > 0);
    }

    private ServiceOutcomeImpl<Rate> editRatesPermissionRequired(FolioUser user) {
        return ServiceOutcomeImpl.error(user.getI18n().getText("kt.folio.tempo.rate.edit.forbidden"), ErrorCollection.Reason.FORBIDDEN);
    }

    private ServiceOutcomeImpl viewRatesPermissionRequired(FolioUser user) {
        // The raw ServiceOutcomeImpl return type lets this one error fit each of the differently
        // typed list and MemberRates outcomes above.
        return ServiceOutcomeImpl.error(user.getI18n().getText("kt.folio.tempo.rate.browse.forbidden"), ErrorCollection.Reason.FORBIDDEN);
    }
}
