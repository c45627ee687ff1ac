/*
 * Orders payments by the type text of their expenditure, using a default-locale collator. Payments
 * whose expenditure has no type come before all typed ones.
 */
package com.pridedor.folio.model.comparator;

import com.pridedor.folio.model.expense.Payment;

import java.text.Collator;

public class PaymentExpenseTypeComparator extends AbstractPaymentComparator
{

    /**
     * Collator.getInstance() takes the default locale, and one collator is shared by every
     * instance of this class.
     */
    private static final Collator COLLATOR = Collator.getInstance();

    private PaymentExpenseTypeComparator()
    {
    }

    public static PaymentExpenseTypeComparator byExpenseType()
    {
        return new PaymentExpenseTypeComparator();
    }

    @Override
    protected int compareNonNull(Payment payment1, Payment payment2)
    {
        // Null types sort first: (null, "X") gives -1, (null, null) gives 0, ("X", null) gives 1,
        // and two non-null types go to the collator.
        if (payment1.getExpenditure().getType() == null)
        {
            return payment2.getExpenditure().getType() == null ? 0 : -1;
        }

        if (payment2.getExpenditure().getType() == null)
        {
            return 1;
        }

        return COLLATOR.compare(payment1.getExpenditure().getType(), payment2.getExpenditure().getType());
    }
}
