/*
 * Orders payments by the name of their expenditure, using a default-locale collator. Payments
 * whose expenditure has no name come before all named ones.
 */
package com.pridedor.folio.model.comparator;

import com.pridedor.folio.model.expense.Payment;

import java.text.Collator;

public class PaymentExpenseNameComparator extends AbstractPaymentComparator
{

    /**
     * Collator.getInstance() takes the default locale, and one collator is shared by every
     * instance of this class.
     */
    private static final Collator COLLATOR = Collator.getInstance();

    private PaymentExpenseNameComparator()
    {
    }

    public static PaymentExpenseNameComparator byExpenseName()
    {
        return new PaymentExpenseNameComparator();
    }

    @Override
    protected int compareNonNull(Payment payment1, Payment payment2)
    {
        // Null names sort first: (null, "A") gives -1, (null, null) gives 0, ("A", null) gives 1,
        // and two non-null names go to the collator.
        if (payment1.getExpenditure().getName() == null)
        {
            return payment2.getExpenditure().getName() == null ? 0 : -1;
        }

        if (payment2.getExpenditure().getName() == null)
        {
            return 1;
        }

        return COLLATOR.compare(payment1.getExpenditure().getName(), payment2.getExpenditure().getName());
    }
}
