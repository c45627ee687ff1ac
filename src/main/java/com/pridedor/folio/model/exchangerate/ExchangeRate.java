/*
 * Model of one rate from a source to a target currency, optionally tied to an effective date. Its
 * audited, labelled fields are converted to a column-keyed map for persistence by createFieldsMap.
 * The comparator here defines the order that ExchangeRateDao sorts lists into and that
 * CurrencyRates.forDate depends on.
 */
package com.pridedor.folio.model.exchangerate;

import com.google.common.collect.Maps;
import com.pridedor.folio.model.AbstractModel;
import com.pridedor.folio.model.Label;
import com.pridedor.folio.model.audit.Audited;
import com.pridedor.folio.model.audit.ReplicableModel;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.LocalDate;

@Label("kt.folio.xchange.rate")
public class ExchangeRate extends ReplicableModel<ExchangeRate> {

    static final long serialVersionUID = -1L;

    public static final int XRATE_SCALED = 6;

    @Audited
    @Label("kt.folio.main.currency")
    private String sourceCurrency;

    @Audited
    @Label("kt.folio.target.currency")
    private String targetCurrency;

    @Audited
    @Label("kt.folio.rate")
    private BigDecimal rate;

    @Audited
    @Label("kt.folio.effective.date")
    private LocalDate effectiveDate;

    /**
     * Appends the four ExchangeRateAO column names to the base model fields. ExchangeRateDao
     * selects these when listing rates.
     */
    public static String[] fields() {
        return ArrayUtils.addAll(AbstractModel.fields(),
                ExchangeRateAO.SOURCE_CURRENCY_CODE,
                ExchangeRateAO.TARGET_CURRENCY_CODE,
                ExchangeRateAO.RATE,
                ExchangeRateAO.EFFECTIVE_DATE
        );
    }


    public ExchangeRate(Long id) {
        super(id);
    }

    /**
     * Builds a model with a null id from raw values. copy, by contrast, keeps the id.
     */
    public static ExchangeRate createExchangeRate(String sourceCurrency, String targetCurrency, BigDecimal rate, LocalDate effectiveDate) {
        ExchangeRate exchangeRate = new ExchangeRate(null);
        exchangeRate.sourceCurrency = sourceCurrency;
        exchangeRate.targetCurrency = targetCurrency;
        exchangeRate.rate = rate;
        exchangeRate.effectiveDate = effectiveDate;
        return exchangeRate;
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getSourceCurrency() {
        return sourceCurrency;
    }

    public void setSourceCurrency(String sourceCurrency) {
        this.sourceCurrency = sourceCurrency;
    }

    public String getTargetCurrency() {
        return targetCurrency;
    }

    public void setTargetCurrency(String targetCurrency) {
        this.targetCurrency = targetCurrency;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public boolean hasNoEffectiveDate() {
        return effectiveDate == null;
    }

    public LocalDate getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(LocalDate effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    /**
     * The copied values are String, BigDecimal and LocalDate, which are immutable, so the copy
     * shares no mutable state with this instance.
     */
    @Override
    public ExchangeRate copy() {
        ExchangeRate exchangeRate = new ExchangeRate(id);
        exchangeRate.setSourceCurrency(getSourceCurrency());
        exchangeRate.setTargetCurrency(getTargetCurrency());
        exchangeRate.setRate(getRate());
        exchangeRate.setEffectiveDate(getEffectiveDate());
        return exchangeRate;
    }

    /**
     * Produces the same column-keyed map that ExchangeRateDao.persist accepts.
     */
    public Map<String, Object> toFieldsMap() {
        return createFieldsMap(sourceCurrency, targetCurrency, rate, effectiveDate);
    }

    /**
     * Sorts by target currency ascending, then by effective date newest first, with undated rates
     * after all dated ones. For example, USD on day 10, USD on day 20, USD undated and EUR on day
     * 5 sort as EUR day 5, USD day 20, USD day 10, USD undated.
     */
    public static Comparator<ExchangeRate> byTargetAscAndEffectiveDateDesc() {
        return new Comparator<ExchangeRate>() {
            @Override
            public int compare(ExchangeRate rate, ExchangeRate rate2) {
                int result = rate.getTargetCurrency().compareTo(rate2.getTargetCurrency());
                if (result != 0) {
                    return result;
                }

                if (rate.getEffectiveDate() == null) {
                    return rate2.getEffectiveDate() == null ? 0 : 1;
                }

                if (rate2.getEffectiveDate() == null) {
                    return -1;
                }

                // Negating the ascending comparison gives descending dates.
                return -rate.getEffectiveDate().compareTo(rate2.getEffectiveDate());
            }
        };
    }

    /**
     * Rate must be non-null because doubleValue is called on it. It is stored as a double to fit
     * the Double column. The date becomes a java.util.Date at midnight in the default time zone,
     * or stays null.
     */
    public static Map<String, Object> createFieldsMap(String sourceCurrencyCode, String targetCurrencyCode, BigDecimal rate, LocalDate effectiveDate) {
        Map<String, Object> rateFields = Maps.newHashMap();
        rateFields.put(ExchangeRateAO.SOURCE_CURRENCY_CODE, sourceCurrencyCode);
        rateFields.put(ExchangeRateAO.TARGET_CURRENCY_CODE, targetCurrencyCode);
        rateFields.put(ExchangeRateAO.RATE, rate.doubleValue());
        rateFields.put(ExchangeRateAO.EFFECTIVE_DATE, effectiveDate != null ? effectiveDate.toDate() : null);
        return rateFields;
    }
}
