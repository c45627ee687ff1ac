/*
 * Splits payments into two groups, with position payments first and all others after. Payments in
 * the same group compare as 0, so a stable sort keeps their earlier order within each group.
 */
package com.pridedor.folio.model.comparator;

import com.pridedor.folio.model.expense.Payment;

/**
 * Orders position payments before other payments.
 */
public class PaymentExpenditureTypeComparator extends AbstractPaymentComparator
{

    private PaymentExpenditureTypeComparator()
    {// ensure instantiation via byExpenditureType()
    }

    public static PaymentExpenditureTypeComparator byExpenditureType()
    {
        return new PaymentExpenditureTypeComparator();
    }

    @Override
    protected int compareNonNull(Payment payment1, Payment payment2)
    {
        // Worked cases: (position, position) gives 0, (position, other) gives -1, (other,
        // position) gives 1, and (other, other) falls through to 0.
        if (payment1.isPositionPayment())
        {
            return payment2.isPositionPayment() ? 0 : -1;
        }

        if (payment2.isPositionPayment())
        {
            return 1;
        }

        return 0;
    }
}
