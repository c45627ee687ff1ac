/*
 * Holds an expense's actual cost as the sum of its payment amounts, computed on the first call and
 * cached after that.
 */
package com.pridedor.folio.model.expense;

import java.math.BigDecimal;
import java.util.List;

public class ExpenseActualCost extends AbstractActualCost {
    private BigDecimal amount;

    public ExpenseActualCost(List<Payment> payments) {
        super(payments);
    }

    @Override
    public BigDecimal getAmount() {
        // After the first sum the payment list is not read again; a null list returns zero and
        // caches nothing.
        if (amount != null) {
            return amount;
        }
        if (getPayments() == null) {
            return BigDecimal.ZERO;
        }
        amount = sumPaymentAmounts();
        return amount;
    }

    private BigDecimal sumPaymentAmounts() {
        BigDecimal sum = BigDecimal.ZERO;
        if (!getPayments().isEmpty()) {
            for (Payment payment : getPayments()) {
                sum = sum.add(payment.getAmount());
            }
        }
        return sum;
    }
}
