/*
 * Models a rate: an amount in a currency, an optional date from which it applies, and the user,
 * role or default it is linked to. Factory methods build unsaved models or column maps for
 * CostRateDao.persist. findCurrentRate and byEffectiveDateDesc together pick the rate in force
 * today. Equality uses only the link and the date.
 */
package com.pridedor.folio.model.rate;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.AbstractModel;
import com.pridedor.folio.model.Amount;
import com.pridedor.folio.model.Label;
import com.pridedor.folio.model.audit.Audited;
import com.pridedor.folio.model.audit.ReplicableModel;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

import static com.pridedor.folio.model.rate.Rate.LinkType.DEFAULT;
import static com.pridedor.folio.model.rate.Rate.LinkType.ROLE;
import static com.pridedor.folio.model.rate.Rate.LinkType.USER;
import static com.pridedor.folio.model.rate.RateAO.AMOUNT;
import static com.pridedor.folio.model.rate.RateAO.CURRENCY_CODE;
import static com.pridedor.folio.model.rate.RateAO.EFFECTIVE_DATE;
import static com.pridedor.folio.model.rate.RateAO.LINK_KEY;
import static com.pridedor.folio.model.rate.RateAO.LINK_TYPE;

@Label("kt.folio.wage")
public class Rate extends ReplicableModel<Rate> {

    @Audited
    @Label("kt.folio.amount")
    private Amount amount;

    @Audited
    @Label("kt.folio.effective.date")
    private LocalDate effectiveDate;

    private String linkKey;
    private LinkType linkType;

    /**
     * Stored in the LINK_TYPE column by name. No factory here builds TEAM_MEMBER.
     */
    public static enum LinkType {
        DEFAULT, ROLE, TEAM_MEMBER, USER;

        public boolean isDefault() {
            return DEFAULT == this;
        }

        public boolean isRole() {
            return ROLE == this;
        }

        public static LinkType of(String name) {
            // The name is upper-cased first, so "user" gives USER. An unknown name throws
            // IllegalArgumentException.
            return LinkType.valueOf(name.toUpperCase());
        }
    }

    public static String[] fields() {
        // Appends "ID" and the RATE columns to the base model fields, giving the column list
        // passed to Query.select.
        return (String[]) ArrayUtils.addAll(AbstractModel.fields(), new String[]{
                "ID",
                LINK_KEY,
                LINK_TYPE,
                AMOUNT,
                CURRENCY_CODE,
                EFFECTIVE_DATE,
        });
    }

    public Rate(Long id) {
        super(id);
    }

    public Amount getAmount() {
        return amount;
    }

    public void setAmount(Amount amount) {
        this.amount = amount;
    }

    public LocalDate getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(LocalDate effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public String getLinkKey() {
        return linkKey;
    }

    public void setLinkKey(String linkKey) {
        this.linkKey = linkKey;
    }

    public LinkType getLinkType() {
        return linkType;
    }

    public void setLinkType(LinkType linkType) {
        this.linkType = linkType;
    }

    public static Rate createUserRate(String userKey, BigDecimal amount, String currencyCode, LocalDate effectiveDate) {
        // A null user key falls back to a default rate rather than failing.
        if (userKey == null) {
            return createDefaultRate(amount, currencyCode, effectiveDate);
        }
        return createRate(userKey, USER, amount, currencyCode, effectiveDate);
    }

    public static Rate createRoleRate(Integer roleId, BigDecimal amount, String currencyCode, LocalDate effectiveDate) {
        if (roleId == null) {
            return createDefaultRate(amount, currencyCode, effectiveDate);
        }
        return createRate(String.valueOf(roleId), ROLE, amount, currencyCode, effectiveDate);
    }

    public static Rate createDefaultRate(BigDecimal amount, String currencyCode, LocalDate effectiveDate) {
        return createRate(DEFAULT.name(), DEFAULT, amount, currencyCode, effectiveDate);
    }

    public static Rate createRate(String linkKey, LinkType linkType, BigDecimal amount, String currencyCode, LocalDate effectiveDate) {
        // A null id marks a model that has not been stored yet.
        final Rate rate = new Rate(null);
        rate.linkKey = linkKey;
        rate.linkType = linkType;
        rate.amount = new Amount(amount, currencyCode);
        rate.effectiveDate = effectiveDate;
        return rate;
    }

    public static Map<String, Object> createDefaultRateFields(final BigDecimal amount, final String currencyCode, final LocalDate effectiveDate) {
        return createFieldsMap(DEFAULT.name(), DEFAULT, amount, currencyCode, effectiveDate);
    }

    public static Map<String, Object> createUserRateFields(final String userKey, final BigDecimal amount, final String currencyCode, final LocalDate effectiveDate) {
        return createFieldsMap(userKey, USER, amount, currencyCode, effectiveDate);
    }

    public static Map<String, Object> createRoleRateFields(final Integer roleId, final BigDecimal amount, final String currencyCode, final LocalDate effectiveDate) {
        return createFieldsMap(roleId + "", ROLE, amount, currencyCode, effectiveDate);
    }

    private static Map<String, Object> createFieldsMap(final String rateKey, LinkType linkType,
                                                       final BigDecimal amount, final String currencyCode, final LocalDate effectiveDate) {
        Map<String, Object> rateFields = Maps.newHashMap();
        rateFields.put(LINK_KEY, rateKey);
        rateFields.put(LINK_TYPE, linkType.name());
        // Amount must be non-null. It is stored as a double, which is the type of the AMOUNT
        // column.
        rateFields.put(AMOUNT, amount.doubleValue());
        rateFields.put(CURRENCY_CODE, currencyCode);
        // A null date stays null, which stands for a rate with no effective date.
        rateFields.put(EFFECTIVE_DATE, effectiveDate != null ? effectiveDate.toDate() : null);
        return rateFields;
    }

    public Map<String, Object> toFieldsMap() {
        // Requires amount to be set. A model built by new Rate(id) alone has none.
        return createFieldsMap(linkKey, linkType, amount.getAmount(), amount.getCurrencyCode(), effectiveDate);
    }

    public boolean isUserRate() {
        return linkType == USER;
    }

    public boolean isRoleRate() {
        return linkType == ROLE;
    }

    public boolean isDefaultRate() {
        return linkType == DEFAULT;
    }

    public boolean hasNoEffectiveDate() {
        return effectiveDate == null;
    }

    public boolean isRateFor(String userKey) {
        return isUserRate() && StringUtils.equals(linkKey, userKey);
    }

    public boolean isRateForRole(int roleId) {
        return isRoleRate() && StringUtils.equals(linkKey, String.valueOf(roleId));
    }

    /**
     * Returns the first rate in list order that is undated or not after today, so the result
     * depends on the caller sorting first. Iterables.find falls back to null when nothing matches,
     * which option turns into none.
     */
    public static Maybe<Rate> findCurrentRate(List<Rate> rates) {
        return Option.option(Iterables.find(rates, new Predicate<Rate>() {
            public boolean apply(final Rate rate) {
                // Not after today includes today, so a rate dated today is already current.
                return rate.hasNoEffectiveDate() || !rate.getEffectiveDate().isAfter(TimeUtils.today());
            }
        }, null));
    }

    @Override
    public Rate copy() {
        Rate rate = new Rate(id);
        // The copy shares the same Amount object rather than a copy of it.
        rate.amount = amount;
        rate.effectiveDate = effectiveDate;
        rate.linkKey = linkKey;
        rate.linkType = linkType;
        return rate;
    }

    public String getCurrency() {
        return amount.getCurrencyCode();
    }

    public Rate convertTo(String currencyCode, BigDecimal exchangeRate) {
        Rate convertedRate = copy();
        // Only the copy gets the converted amount; this rate keeps its own.
        convertedRate.amount = amount.convertTo(currencyCode, exchangeRate);
        return convertedRate;
    }

    public static Comparator<Rate> byEffectiveDateDesc() {
        return new Comparator<Rate>() {
            @Override
            public int compare(Rate rate, Rate rate2) {
                // A null date counts as greater, so undated rates sort after dated ones. Dated
                // rates are in descending order: a later date before an earlier one.
                if (rate.getEffectiveDate() == null) {
                    return rate2.getEffectiveDate() == null ? 0 : 1;
                } else if (rate2.getEffectiveDate() == null) {
                    return -1;
                } else {
                    return -rate.getEffectiveDate().compareTo(rate2.getEffectiveDate());
                }
            }
        };
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality ignores id and amount. Two rates for the same link and date are equal even when
        // their amounts differ, and hashCode uses the same three fields.
        if (!(o instanceof Rate)) return false;

        Rate rate = (Rate) o;

        if (effectiveDate != null ? !effectiveDate.equals(rate.effectiveDate) : rate.effectiveDate != null)
            return false;
        if (linkKey != null ? !linkKey.equals(rate.linkKey) : rate.linkKey != null) return false;
        if (linkType != rate.linkType) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = effectiveDate != null ? effectiveDate.hashCode() : 0;
        result = 31 * result + (linkKey != null ? linkKey.hashCode() : 0);
        result = 31 * result + (linkType != null ? linkType.hashCode() : 0);
        return result;
    }

}
