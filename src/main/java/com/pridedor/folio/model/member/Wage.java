/*
 * Models one pay rate of a position from a start date, held as a BigDecimal at four decimal places
 * along with its source currency and the exchange rate applied. Wages order by start date, so
 * sorted lists and tree sets put the earliest first; merge and getWagePeriods build on that order,
 * the latter turning consecutive wages into date ranges. createFieldsMap produces the column map
 * WageDao persists, while fromRate, toRate, reschedule and the convert methods build a new object
 * rather than changing the receiver.
 */
package com.pridedor.folio.model.member;

import static com.pridedor.folio.model.member.WageAO.END_DATE;
import static com.pridedor.folio.model.member.WageAO.POSITION_ID;
import static com.pridedor.folio.model.member.WageAO.START_DATE;
import static com.pridedor.folio.model.member.WageAO.WAGE;
import static com.pridedor.folio.model.member.WageAO.WEIGHT;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.AbstractModel;
import com.pridedor.folio.model.Amount;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.Label;
import com.pridedor.folio.model.audit.Audited;
import com.pridedor.folio.model.audit.ReplicableModel;
import com.pridedor.folio.model.exchangerate.CurrencyRates;
import com.pridedor.folio.model.exchangerate.ExchangeRates;
import com.pridedor.folio.model.expense.ConvertibleAmount;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.rate.Rate;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.math.MathUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.LocalDate;

@Label("kt.folio.rate")
public class Wage extends ReplicableModel<Wage> implements Comparable<Wage>, ConvertibleAmount, Serializable {

    private static final long serialVersionUID = -3678245707919082323L;

    public static final double DEFAULT_WEIGHT = 100.0;

    @Audited
    @Label("kt.folio.effective.date")
    private LocalDate startDate;
    private LocalDate endDate;

    @Audited
    @Label("kt.folio.amount")
    private BigDecimal wage;
    private BigDecimal weight;

    private String originalCurrency;
    private BigDecimal exchangeRate;

    /**
     * Column names to select, AbstractModel's own followed by the wage columns from WageAO;
     * WageDao passes them to its queries.
     */
    public static String[] fields() {
        return (String[]) ArrayUtils.addAll(AbstractModel.fields(), new String[]{START_DATE, END_DATE, WEIGHT, WAGE, POSITION_ID});
    }

	public Wage(Long id) {
        super(id);
    }

    /**
     * Builds a wage with no end date and no weight; a null id gives an unsaved wage. The amount
     * must not be null, because setWage rescales it.
     */
    public static Wage aWage(Integer id, String currencyCode, BigDecimal wage, LocalDate startDate) {
        Wage aWage = new Wage(id == null ? null : id.longValue());
        aWage.setStartDate(startDate);
        aWage.setEndDate(null);
        aWage.setWage(wage);
        aWage.setOriginalCurrency(currencyCode);
        return aWage;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public BigDecimal getWeight() {
        return weight;
    }

    public void setWeight(BigDecimal weight) {
        // Rounds half up to four places, so 1.23455 becomes 1.2346; null clears the weight.
        this.weight = weight != null ? weight.setScale(4, BigDecimal.ROUND_HALF_UP) : null;
    }

    public BigDecimal getWage() {
        return wage;
    }

    public void setWage(BigDecimal wage) {
        // Unlike setWeight, a null amount throws a NullPointerException here.
        this.wage = wage.setScale(4, BigDecimal.ROUND_HALF_UP);
    }

    public String getOriginalCurrency() {
        return originalCurrency;
    }

    public void setOriginalCurrency(String originalCurrency) {
        this.originalCurrency = originalCurrency;
    }

    public void setExchangeRate(BigDecimal exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }

    /**
     * Field map for storing this wage under the given position, whose id becomes POSITION_ID.
     */
    public Map<String, Object> createFields(Position position) {
        return createFieldsMap(startDate, endDate, wage, position.getId());
    }

    /**
     * Keys are WageAO column names; dates become java.util.Date and the wage a double, so the
     * stored amount loses its BigDecimal scale. Weight is always written as 0.0 whatever the model
     * holds, and startDate must not be null.
     */
    public static Map<String, Object> createFieldsMap(LocalDate startDate, LocalDate endDate, BigDecimal wage, Long positionId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(START_DATE, startDate.toDate());
        map.put(END_DATE, endDate != null ? endDate.toDate() : null);
        map.put(WEIGHT, 0.0);
        map.put(WAGE, wage.doubleValue());
        map.put(POSITION_ID, positionId);
        return map;
    }

    /**
     * Same start, end and amount under another position; the weight resets to 0.0 as for any new
     * row.
     */
    public Map<String, Object> copyToPosition(Long positionId) {
        return createFieldsMap(getStartDate(), getEndDate(), getWage(), positionId);
    }

    /**
     * Orders by start date only, so two wages with the same start compare as equal even when their
     * amounts differ; a null argument counts as smaller.
     */
    @Override
    public int compareTo(Wage wageToCompare) {
        if(wageToCompare == null) {
            return 1;
        }

        if(getStartDate() == null && wageToCompare.getStartDate() == null) {
            return 0;
        }

        // A wage without a start date sorts after any wage with one.
        if(getStartDate() == null) {
            return 1;
        }

        if(wageToCompare.getStartDate() == null) {
            return -1;
        }

        return getStartDate().compareTo(wageToCompare.getStartDate());
    }

    /**
     * Copies every field including the id, so the copy stands for the same stored row.
     */
    @Override
    public Wage copy() {
        Wage wage = new Wage(getId());
        wage.setStartDate(getStartDate());
        wage.setEndDate(getEndDate());
        wage.setWage(getWage());
        wage.setWeight(getWeight());
        wage.setExchangeRate(getExchangeRate());
        wage.setOriginalCurrency(getOriginalCurrency());
        return wage;
    }

    /**
     * Creates an unsaved wage from a rate, starting at the folio's start date when the rate has no
     * effective date; the end date stays null.
     */
    public static Wage fromRate(Folio folio, Rate rate, String currency, BigDecimal exchangeRate) {
        Wage wage = new Wage(null);
        wage.setStartDate(rate.hasNoEffectiveDate() ? folio.getStartDate() : rate.getEffectiveDate());
        wage.setWage(rate.getAmount().getAmount());
        wage.setOriginalCurrency(currency);
        wage.setExchangeRate(exchangeRate);

        return wage;
    }

    /**
     * The amount is tagged with the folio's currency code, not originalCurrency, and the rate is
     * linked to the given user key with link type USER.
     */
    public Rate toRate(Folio folio, String userKey) {
        Rate rate = new Rate(null);
        rate.setEffectiveDate(startDate);
        rate.setAmount(new Amount(wage, folio.getCurrencyCode()));
        rate.setLinkType(Rate.LinkType.USER);
        rate.setLinkKey(userKey);
        return rate;
    }

    /**
     * The result is sorted by start date. Because the tree set uses compareTo, of several entries
     * in wages with the same start date only the first is kept, and a default is added only when
     * no entry in wages starts on its date. Example: wages starting Jan 1 and Mar 1 merged with
     * defaults starting Jan 1 and Feb 1 give Jan 1 (from wages), Feb 1 and Mar 1.
     */
    public static List<Wage> merge(List<Wage> wages, List<Wage> defaultWages) {
        Set<Wage> mergedWages = Sets.newTreeSet(wages);
        for (Wage defaultWage : defaultWages) {
            if (!Iterables.any(wages, WagePredicates.hasEffectiveDate(defaultWage.getStartDate()))) {
                mergedWages.add(defaultWage);
            }
        }
        return Lists.newArrayList(mergedWages);
    }

    /**
     * Expects wages sorted by start date. Each wage's period ends at DateUtils.theDayBefore the
     * next wage's start; the last one runs to its own end date, or to the end of the folio period
     * when it has none.
     */
    public static Map<Period, Wage> getWagePeriods(List<Wage> wages, Folio folio) {
        Map<Period, Wage> wagePeriods = Maps.newHashMap();

        for(int i = 0; i < wages.size(); i++) {
            Wage wage = wages.get(i);
            Wage nextWage = i < wages.size() - 1 ? wages.get(i + 1) : null;

            LocalDate wageEnd = null;
            if(nextWage != null) {
                wageEnd = DateUtils.theDayBefore(nextWage.getStartDate());
            } else {
                wageEnd = wage.getEndDate() != null ? wage.getEndDate() : folio.getPeriod().end();
            }

            Period wagePeriod = new Period(wage.getStartDate(), wageEnd);
            if(wagePeriod.isValid()) {
                wagePeriods.put(wagePeriod, wage);
            } else {
                wagePeriod.changeEndDateTo(wagePeriod.start());
                wagePeriods.put(wagePeriod, wage);
            }
        }

        return wagePeriods;
    }

    /**
     * Copies each element with copy(); a null list yields null.
     */
    public static List<Wage> copy(List<Wage> wages) {
        if (wages == null) {
            return null;
        }
        return Lists.newArrayList(Iterables.transform(wages, new Function<Wage, Wage>() {

            @Override
            public Wage apply(Wage original) {
                return original.copy();
            }
        }));
    }

    /**
     * Shifts only the start date and keeps the end date; a negative difference moves it earlier.
     * The start date must not be null.
     */
    public Wage reschedule(int daysDifference) {
        Wage rescheduledWage = copy();
        rescheduledWage.setStartDate(getStartDate().plusDays(daysDifference));
        return rescheduledWage;
    }

    /**
     * Picks the rates for the wage's original currency.
     */
    public Wage convert(ExchangeRates rates) {
        return convert(rates.forCurrency(originalCurrency));
    }

    /**
     * With no rates the result is an unchanged copy. Otherwise the rate for the start date
     * multiplies the amount at scale 6 and is recorded on the copy, and setWage then rounds the
     * product half up to four places.
     */
    @Override
    public Wage convert(CurrencyRates rates) {
        Wage converted = copy();
        if (rates == null) {
            return converted;
        }

        BigDecimal exchangeRate = rates.forDate(getStartDate());
        converted.setWage(MathUtils.multiply(getWage(), exchangeRate, 6));
        converted.setExchangeRate(exchangeRate);

        return converted;
    }

    @Override
    public BigDecimal getAmount() {
        return wage;
    }
}
