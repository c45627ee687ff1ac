/*
 * Stores and reads pay rates, each linked to a user key, a role id held as a string, or the
 * DEFAULT name, with the link type beside it. Every read streams RateAO rows through RateMapper
 * into Rate models. Most list reads then sort them newest effective date first, with undated rates
 * last. The default-rate getters create a rate of amount one in the server locale's currency when
 * none is stored, so they can write as well as read. update loads the stored row, takes a model
 * snapshot of it, overwrites and saves the row, and then audits the change.
 */
package com.pridedor.folio.model.rate;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.pridedor.folio.model.audit.AuditedActiveObjectsDao;
import com.pridedor.folio.model.exceptions.EntityNotFoundException;
import com.pridedor.folio.model.rate.Rate.LinkType;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;

import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Map;

import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import static com.google.common.collect.Lists.newArrayList;
import static com.pridedor.folio.model.rate.Rate.LinkType.DEFAULT;
import static com.pridedor.folio.model.rate.Rate.LinkType.ROLE;
import static com.pridedor.folio.model.rate.Rate.LinkType.USER;
import static com.pridedor.folio.model.rate.Rate.byEffectiveDateDesc;
import static com.pridedor.folio.model.rate.Rate.findCurrentRate;
import static com.pridedor.folio.util.fugue.Option.option;
import static com.pridedor.folio.util.fugue.Option.some;
import static java.math.BigDecimal.ONE;

@Service
public class CostRateDao extends AuditedActiveObjectsDao<RateAO, Rate> {

    @Autowired private RateMapper rateMapper;

    @Autowired private ApplicationProperties applicationProperties;

    /**
     * The map is keyed by RateAO column names, as built by the Rate.create*Fields helpers. The
     * stored row is mapped back into the returned model.
     */
    public Rate persist(final FolioUser user, final Map<String, Object> fields) {
        final RateAO rateAO = create(user, fields);
        return rateMapper.toModel(rateAO);
    }

    public Rate update(final FolioUser user, final Rate rate) {
        final RateAO originalRateAO = loadAO(rate.getId());

        // Updating an id with no stored row fails here rather than creating a new row.
        if (originalRateAO == null) {
            throw new EntityNotFoundException(RateAO.class, rate.getId());
        }

        // The snapshot must be taken before rateMapper.update changes the same AO. Otherwise the
        // audit would compare the new values with themselves.
        final Rate originalRate = rateMapper.toModel(originalRateAO);

        rateMapper.update(rate, originalRateAO);
        originalRateAO.save();

        auditChange(user, originalRate, rate);

        // The caller's object is returned, not a fresh read of the saved row.
        return rate;
    }

    public Maybe<Rate> getRate(final Long id) {
        final RateAO rateAO = loadAO(id);
        return option(rateAO == null ? null : rateMapper.toModel(rateAO));
    }

    public List<Rate> findByUserKey(String userKey) {
        return findByLinkKeyAndType(userKey, USER);
    }

    public List<Rate> findByRoleId(int roleId) {
        // Role ids are matched as decimal strings, so role 7 matches LINK_KEY "7", the same form
        // Rate.createRoleRate stores.
        return findByLinkKeyAndType(roleId + "", ROLE);
    }

    public List<Rate> findByLinkKeyAndType(final String linkKey, final LinkType userRate) {
        return listByEffectiveDateDesc("LINK_KEY = ? AND LINK_TYPE = ?", linkKey, userRate);
    }

    public boolean hasRateWithNoEffectiveDate(String linkKey, LinkType linkType) {
        return ao.count(RateAO.class, "LINK_KEY = ? AND LINK_TYPE = ? AND EFFECTIVE_DATE IS NULL", linkKey, linkType) > 0;
    }

    /**
     * Excluding rateId lets a rate that is being edited skip matching itself.
     */
    public boolean hasOtherRateWithNoEffectiveDate(String linkKey, LinkType linkType, Long rateId) {
        return ao.count(RateAO.class, "LINK_KEY = ? AND LINK_TYPE = ? AND EFFECTIVE_DATE IS NULL AND ID <> ?", linkKey, linkType, rateId) > 0;
    }

    public boolean hasRateWithEffectiveDate(String linkKey, final LinkType linkType, final LocalDate effectiveDate) {
        // The Joda LocalDate is turned into a java.util.Date so it can bind to the EFFECTIVE_DATE
        // column.
        return ao.count(RateAO.class, "LINK_KEY = ? AND LINK_TYPE = ? AND EFFECTIVE_DATE = ?", linkKey, linkType, effectiveDate == null ? null : effectiveDate.toDate()) > 0;
    }

    public boolean hasOtherRateWithEffectiveDate(String linkKey, final LinkType linkType, final LocalDate effectiveDate, Long rateId) {
        return ao.count(RateAO.class, "LINK_KEY = ? AND LINK_TYPE = ? AND EFFECTIVE_DATE = ? AND ID <> ?", linkKey, linkType, effectiveDate == null ? null : effectiveDate.toDate(), rateId) > 0;
    }

    public int countRates(String linkKey, LinkType linkType) {
        return ao.count(RateAO.class, "LINK_KEY = ? AND LINK_TYPE = ?", linkKey, linkType);
    }

    private List<Rate> listByEffectiveDateDesc(String clause, Object... params) {
        List<Rate> rates = list(Query.select(all(Rate.fields())).where(clause, params));
        // The order comes from this in-memory sort, not from the query.
        Collections.sort(rates, byEffectiveDateDesc());
        return rates;
    }

    private List<Rate> list(final Query query) {
        final List<Rate> rates = newArrayList();

        // Each row is mapped as it is read and added to the list captured by the callback.
        ao.stream(RateAO.class, query, new EntityStreamCallback<RateAO, Long>() {
            @Override
            public void onRowRead(final RateAO rateAO) {
                rates.add(rateMapper.toModel(rateAO));
            }
        });

        return rates;
    }

    /**
     * Find the rate as of the current date. The algorithm to find the current rate is as follows:
     * 1. the most recent rate that is already effective, or a rate without effective date
     * 2. otherwise the rate with the earliest effective date
     * If no rates found, return none
     */
    @SuppressWarnings("unchecked")
    public Maybe<Rate> getCurrentRate(final String linkKey, final LinkType linkType) {
        List<Rate> rates = list(Query.select(all(Rate.fields()))
                .where("LINK_KEY = ? AND LINK_TYPE = ?", linkKey, linkType));

        // The list must be sorted before findCurrentRate, which takes the first match. For rates
        // dated next month, last month and two months ago, the first one not after today is last
        // month's. Undated rates sort last, so one is picked only when every dated rate lies in
        // the future.
        Collections.sort(rates, byEffectiveDateDesc());

        Maybe<Rate> currentRate = findCurrentRate(rates);

        // When nothing matched, every rate is future-dated. The last element after the descending
        // sort is then the one with the earliest date. An empty list gives none.
        return currentRate.isDefined() ? currentRate
                : rates.isEmpty() ? Option.<Rate>none()
                : some(rates.get(rates.size() - 1));
    }

    public Rate getCurrentDefaultRate(FolioUser user) {
        // Default rates use DEFAULT.name() as their link key.
        Maybe<Rate> defaultRate = getCurrentRate(DEFAULT.name(), DEFAULT);
        if (!defaultRate.isDefined()) {
            //create an initial default
            defaultRate = some(createInitialDefaultRate(user));
        }
        return defaultRate.get();
    }

    public List<Rate> getDefaultRates(FolioUser user) {
        // Once this creates a rate, the list below is never empty.
        if (countRates(DEFAULT.name(), DEFAULT) == 0) {
            createInitialDefaultRate(user);
        }
        return findByLinkKeyAndType(DEFAULT.name(), DEFAULT);
    }

    /**
     * Attempts to get the default currency code from the server application settings.
     *
     * @return currency code or USD if the default locale setting has no valid currency
     */
    private String getDefaultCurrencyCode() {
        try {
            // Currency.getInstance throws IllegalArgumentException when the locale's country has
            // no ISO currency, which the catch below turns into USD.
            Currency instance = Currency.getInstance(applicationProperties.getDefaultLocale());
            return instance.getCurrencyCode();
        } catch (IllegalArgumentException e) {
            //something went wrong, use as default the USD
            return "USD";
        }
    }

    private Rate createInitialDefaultRate(FolioUser user) {
        // With no effective date, this rate counts as current at once in getCurrentRate.
        return persist(user, Rate.createDefaultRateFields(ONE, getDefaultCurrencyCode(), null));
    }

    public List<Rate> getAllRates() {
        final List<Rate> rates = newArrayList();
        // Unlike list, this streams every row with no filter and no sorting.
        ao.stream(RateAO.class, new EntityStreamCallback<RateAO, Long>() {
            @Override
            public void onRowRead(final RateAO rateAO) {
                rates.add(rateMapper.toModel(rateAO));
            }
        });
        return rates;
    }

}
