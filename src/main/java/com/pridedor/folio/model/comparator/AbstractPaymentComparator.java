/*
 * Base comparator for Payment that orders null before any payment and treats two nulls as equal.
 * Non-null pairs go to the subclass's compareNonNull.
 */
package com.pridedor.folio.model.comparator;

import com.pridedor.folio.model.expense.Payment;

import java.util.Comparator;

public abstract class AbstractPaymentComparator implements Comparator<Payment> {

    @Override
    public int compare(Payment payment, Payment otherPayment) {
        if (payment == null) {
            return otherPayment == null ? 0 : -1;
        }

        if (otherPayment == null) {
            return 1;
        }

        return compareNonNull(payment, otherPayment);
    }

    protected abstract int compareNonNull(Payment payment, Payment otherPayment);
}
