/*
 * A serializable dated amount with a working-day flag. Conversion looks up the rate for the cost's
 * own date and multiplies the amount by it, returning a new Cost. A null amount marks a cost as
 * undefined.
 */
package com.pridedor.folio.model.expense;

import com.pridedor.folio.model.exchangerate.CurrencyRates;

import java.io.Serializable;
import java.math.BigDecimal;

import org.joda.time.LocalDate;

public class Cost implements DatedAmount, Serializable {

    private static final long serialVersionUID = -4865302702770291080L;
    private LocalDate date;
    private BigDecimal amount;
    private Boolean workingDay; //working day or holiday

    public Cost(LocalDate date, BigDecimal amount, Boolean workingDay) {
        this.date = date;
        this.amount = amount;
        this.workingDay = workingDay;
    }

    /**
     * Both amount and flag are null, so isUndefined() is true and isWorkingDay() is true.
     */
    public static Cost undefinedCostOn(LocalDate date) {
        return new Cost(date, null, null);
    }

    @Override
    public LocalDate getDate() {
        return date;
    }

    @Override
    public BigDecimal getAmount() {
        return amount;
    }

    @Override
    public Cost convert(CurrencyRates rates) {
        return convert(rates.forDate(date));
    }

    /**
     * Requires a non-null amount; an undefined cost throws NullPointerException here. For example,
     * amount 100 at rate 1.2 gives 120.0 with the same date and flag.
     */
    public Cost convert(BigDecimal exchangeRate) {
        return new Cost(date, amount.multiply(exchangeRate), workingDay);
    }

    public boolean isWorkingDay() {
        // A null flag counts as a working day.
        return workingDay != null ? workingDay : true;
    }

    public boolean isUndefined() {
        return amount == null;
    }
}
