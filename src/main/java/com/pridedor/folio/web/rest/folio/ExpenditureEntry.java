/*
 * REST representation of one expenditure. The two money amounts can only be set with an explicit
 * scale and are rounded half-up, so serialized values carry a fixed number of decimals. The i18n
 * and oldPaths fields are transient and never serialized. The public constructor starts actualCost
 * at zero, while the protected no-argument one leaves it and i18n null.
 */
package com.pridedor.folio.web.rest.folio;

import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.LocalizedEnumEntry;
import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class ExpenditureEntry extends RestTemplate {
    @XmlElement
    public Long id;

    @XmlElement
    public String name;

    @XmlElement
    public LocalizedEnumEntry category;

    @XmlElement
    private BigDecimal amount;

    @XmlElement
    private BigDecimal convertedAmount;

    @XmlElement
    public String currencyCode;

    @XmlElement
    public String xRateDesc;

    @XmlElement
    public String description;

    @XmlElement
    public boolean actual;

    @XmlElement
    public boolean revenue;

    @XmlElement
    public UserEntry reporter;

    @XmlElement
    public RecurrenceEntry recurrence;

    @XmlElement
    private BigDecimal actualCost;

    @XmlElement
    public List<CustomFieldEntry> customFieldValues;

    @XmlElement
    public AccountEntry account;

    @XmlElement
    public Set<String> labels;

    @XmlTransient
    protected I18n i18n;

    @XmlTransient
    private String[][] oldPaths;

    /**
     * No-argument constructor for deserialization; it sets nothing, so actualCost stays null until
     * set.
     */
    protected ExpenditureEntry() {
    }

    public ExpenditureEntry(I18n i18n) {
        this.i18n = i18n;
        setActualCost(BigDecimal.ZERO);
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount, int scale) {
        // Example: 12.345 at scale 2 becomes 12.35 and 12.344 becomes 12.34; a null amount is
        // stored as null instead of failing.
        this.amount = amount == null ? null : amount.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public BigDecimal getConvertedAmount() {
        return convertedAmount;
    }

    public void setConvertedAmount(BigDecimal amount, int scale) {
        // Same scaling and half-up rounding as setAmount, applied to the amount converted into
        // another currency.
        this.convertedAmount = amount == null ? null : amount.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public BigDecimal getActualCost() {
        return actualCost;
    }

    public void setActualCost(BigDecimal actualCost) {
        this.actualCost = actualCost;
    }
}
