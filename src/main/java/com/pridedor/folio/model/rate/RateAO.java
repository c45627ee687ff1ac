/*
 * Maps the RATE table for ActiveObjects. The column-name constants are shared by the query strings
 * in CostRateDao and the field maps in Rate.
 */
package com.pridedor.folio.model.rate;

import com.pridedor.folio.model.Entity;

import java.util.Date;

import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Table("RATE")
public interface RateAO extends Entity {

    String LINK_KEY = "LINK_KEY";
    String LINK_TYPE = "LINK_TYPE";
    String AMOUNT = "AMOUNT";
    String CURRENCY_CODE = "CURRENCY_CODE";
    String EFFECTIVE_DATE = "EFFECTIVE_DATE";

    /**
     * Nullable: null stores a rate with no effective date.
     */
    @Indexed
    Date getEffectiveDate();

    void setEffectiveDate(Date effectiveDate);

    @Indexed
    @NotNull
    String getLinkKey();

    void setLinkKey(String linkKey);

    /**
     * Holds a LinkType name. RateMapper reads it back with valueOf, so it must match an enum
     * constant exactly.
     */
    @NotNull
    String getLinkType();

    void setLinkType(String linkType);

    @NotNull
    Double getAmount();

    void setAmount(Double amount);

    /**
     * Three characters, the length of an ISO 4217 currency code.
     */
    @NotNull
    @StringLength(3)
    String getCurrencyCode();

    void setCurrencyCode(String currencyCode);

}
