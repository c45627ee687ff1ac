package com.pridedor.folio.model;

import com.pridedor.folio.util.math.MathUtils;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A sum of money in a currency. Never changed: a conversion gives a new amount.
 */
public class Amount implements Serializable {

    private static final long serialVersionUID = 1L;

    private final BigDecimal amount;

    private final String currencyCode;

    /**
     * Neither argument is checked; the amount keeps its own scale until converted.
     */
    public Amount(BigDecimal amount, String currencyCode) {
        this.amount = amount;
        this.currencyCode = currencyCode;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * The amount in another currency: multiplied by the exchange rate, at scale 6 as wages are.
     */
    public Amount convertTo(String currencyCode, BigDecimal exchangeRate) {
        return new Amount(MathUtils.multiply(amount, exchangeRate, 6), currencyCode);
    }

    @Override
    public String toString() {
        // Amount then code with one space, e.g. "12.50 EUR".
        return amount + " " + currencyCode;
    }
}
