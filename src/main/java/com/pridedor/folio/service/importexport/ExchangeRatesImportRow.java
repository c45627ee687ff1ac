/*
 * Carries one parsed exchange-rate line: the amount, the source and target currencies and the
 * effective date. Each field stays null until its setter is called, because construction sets only
 * the line index. The class extends ImportRow directly rather than AbstractRatesImportRow, so it
 * declares its own amount and date fields and has two currencies in place of a single one.
 */
package com.pridedor.folio.service.importexport;

import com.pridedor.folio.web.rest.folio.ImportRow;

import java.math.BigDecimal;

import org.joda.time.LocalDate;

/**
 * Parsed CSV row for an exchange rate from the source currency to the target currency.
 */
public class ExchangeRatesImportRow extends ImportRow {

    private BigDecimal requiredAmount;
    private String sourceCurrency;
    private String targetCurrency;
    private LocalDate effectiveDate;

    public ExchangeRatesImportRow(int lineIndex) {
        super(lineIndex);
    }

    public BigDecimal getRequiredAmount() {
        return requiredAmount;
    }

    public void setRequiredAmount(BigDecimal requiredAmount) {
        this.requiredAmount = requiredAmount;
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

    public LocalDate getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(LocalDate effectiveDate) {
        this.effectiveDate = effectiveDate;
    }
}
