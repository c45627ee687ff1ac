/*
 * Holds the values parsed from one CSV line of a rate import: amount, currency and effective date.
 * The fields are plain and mutable, start out null, and are filled through the setters after
 * construction. Being abstract, the class is only created through a subclass, which passes the
 * line index on to ImportRow unchanged.
 */
package com.pridedor.folio.service.importexport;

import com.pridedor.folio.web.rest.folio.ImportRow;

import java.math.BigDecimal;

import org.joda.time.LocalDate;

/**
 * Parsed CSV row holding the fields every rate import shares: amount, currency and effective date.
 */
public abstract class AbstractRatesImportRow extends ImportRow {

    private BigDecimal requiredAmount;
    private String currency;
    private LocalDate effectiveDate;

    public AbstractRatesImportRow(int lineIndex) {
        super(lineIndex);
    }

    public BigDecimal getRequiredAmount() {
        return requiredAmount;
    }

    public void setRequiredAmount(BigDecimal requiredAmount) {
        this.requiredAmount = requiredAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public LocalDate getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(LocalDate effectiveDate) {
        this.effectiveDate = effectiveDate;
    }
}
