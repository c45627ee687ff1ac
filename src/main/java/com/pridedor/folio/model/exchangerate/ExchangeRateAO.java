/*
 * Active Objects entity for table EXCHANGERATE. The string constants name its columns and serve as
 * field-map keys and in query text in ExchangeRateDao. Effective date is optional and indexed. The
 * currencies and rate are required.
 */
package com.pridedor.folio.model.exchangerate;

import com.pridedor.folio.model.Entity;

import java.util.Date;

import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Table("EXCHANGERATE")
public interface ExchangeRateAO extends Entity {

    String SOURCE_CURRENCY_CODE = "SOURCE_CURRENCY_CODE";
    String TARGET_CURRENCY_CODE = "TARGET_CURRENCY_CODE";
    String RATE = "RATE";
    String EFFECTIVE_DATE = "EFFECTIVE_DATE";

    @NotNull
    String getSourceCurrencyCode();

    void setSourceCurrencyCode(String sourceCurrencyCode);

    @NotNull
    String getTargetCurrencyCode();

    void setTargetCurrencyCode(String targetCurrencyCode);

    @NotNull
    Double getRate();

    void setRate(Double rate);

    @Indexed
    Date getEffectiveDate();

    void setEffectiveDate(Date effectiveDate);

}
