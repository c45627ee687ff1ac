/*
 * Orders dated amounts by ascending date, placing those without a date first. It accepts any
 * DatedAmount, not only payments.
 */
package com.pridedor.folio.model.comparator;

import com.pridedor.folio.model.expense.DatedAmount;

public class PaymentIncurredDateComparator extends AbstractDatedAmountComparator
{

    private PaymentIncurredDateComparator()
    {
    }

    public static PaymentIncurredDateComparator byIncurredDate()
    {
        return new PaymentIncurredDateComparator();
    }

    @Override
    protected int compareNonNull(DatedAmount payment1, DatedAmount payment2)
    {
        // Worked cases: (no date, dated) gives -1, (no date, no date) gives 0, (dated, no date)
        // gives 1, and two dates use the date type's compareTo.
        if (payment1.getDate() == null)
        {
            return payment2.getDate() == null ? 0 : -1;
        }

        if (payment2.getDate() == null)
        {
            return 1;
        }

        return payment1.getDate().compareTo(payment2.getDate());
    }
}
