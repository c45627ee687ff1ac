/*
 * Orders payments by the category of their expenditure. The ranking of categories, including any
 * null category, is left to one ExpenseCategoryComparator that each instance holds.
 */
package com.pridedor.folio.model.comparator;

import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.model.expense.Payment;

public class PaymentExpenseCategoryComparator extends AbstractPaymentComparator
{
    /**
     * Created once per comparator and reused on every compare call, rather than being built for
     * each comparison.
     */
    ExpenseCategoryComparator expenseCategoryComparator = new ExpenseCategoryComparator();

    /**
     * Private so that instances come only from byExpenseCategory().
     */
    private PaymentExpenseCategoryComparator()
    {
    }

    public static PaymentExpenseCategoryComparator byExpenseCategory()
    {
        return new PaymentExpenseCategoryComparator();
    }

    @Override
    protected int compareNonNull(Payment payment1, Payment payment2)
    {
        // Reads through getExpenditure(), so each payment passed in must have an expenditure, or
        // this line fails.
        ExpenseCategory expenseCategory1 = payment1.getExpenditure().getCategory();
        ExpenseCategory expenseCategory2 = payment2.getExpenditure().getCategory();

        return expenseCategoryComparator.compare(expenseCategory1, expenseCategory2);
    }

}
