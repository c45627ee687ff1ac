/*
 * Sums the regular and overtime amounts and efforts of a position's payments once, at
 * construction, and serves amounts, efforts and the overtime share from those fixed sums.
 */
package com.pridedor.folio.model.expense;

import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;
import java.util.List;

public class PositionActualCost extends AbstractActualCost {
    /**
     * Sums start at zero and are filled only by setTotals in the constructor, so they reflect the
     * payments as they were then.
     */
    private BigDecimal regularAmount = BigDecimal.ZERO;
    private BigDecimal regularEffort = BigDecimal.ZERO;
    private BigDecimal otAmount = BigDecimal.ZERO;
    private BigDecimal otEffort = BigDecimal.ZERO;

    public PositionActualCost(final List<Payment> payments) {
        super(payments);
        setTotals();
    }

    @Override
    public BigDecimal getAmount() {
        return regularAmount.add(otAmount != null ? otAmount : BigDecimal.ZERO);
    }

    public BigDecimal getRegularAmount() {
        return regularAmount;
    }

    public BigDecimal getOtAmount() {
        return otAmount;
    }

    public BigDecimal getOtEffort() {
        return otEffort;
    }

    public BigDecimal getOTRatio() {
        // Overtime share of all effort to 10 decimal places, e.g. 2 overtime hours with 8 regular
        // give 2 / 10 = 0.2.
        return MathUtils.divide(otEffort, regularEffort.add(otEffort), 10);
    }

    public BigDecimal getRegularEffort() {
        return regularEffort;
    }

    private void setTotals() {
        for (Payment payment : getPayments()) {
            regularAmount = regularAmount.add(payment.getRegularHoursAmount());
            regularEffort = regularEffort.add(payment.getRegularHoursEffort());
            // Payment's overtime getters return zero for unset values, so these two sums always
            // add a number.
            otAmount = otAmount.add(payment.getOtAmount());
            otEffort = otEffort.add(payment.getOtEffort());
        }
    }

    public BigDecimal getTotalAmount() {
        // Same sum as getAmount, but fixed to scale 10 with half-up rounding.
        return regularAmount.add(otAmount).setScale(10, BigDecimal.ROUND_HALF_UP);
    }
}
