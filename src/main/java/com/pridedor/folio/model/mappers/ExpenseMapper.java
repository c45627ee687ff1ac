/*
 * Maps recurring expense records to Expense models and back. The parent class handles the shared
 * expenditure fields first, then this class handles amount, currency and the recurrence settings
 * (frequency, interval, monthly mode, weekdays, occurrence count, start and end dates). Monthly
 * mode and dates stay null in both directions when absent, while frequency must name an enum
 * constant on read. The array overload always returns an array, even for null input.
 */
package com.pridedor.folio.model.mappers;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.ExpenseAO;
import com.pridedor.folio.model.expense.Frequency;
import com.pridedor.folio.model.expense.MonthlyBy;
import com.pridedor.folio.util.EnumUtils;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;
import org.springframework.stereotype.Service;

@Service
public class ExpenseMapper extends ExpenditureMapper implements AOMapper<ExpenseAO, Expense> {

    @Override
    public Expense toModel(ExpenseAO expenseAO) {
        Expense expense = new Expense(expenseAO.getId());
        mapExpenditureFields(expenseAO, expense);
        expense.setAmortized(expenseAO.isAmortized());
        // Amount must be non-null. Routing through doubleValue keeps 12.5 as 12.5 in the
        // BigDecimal.
        expense.setAmount(BigDecimal.valueOf(expenseAO.getAmount().doubleValue()));
        expense.setCurrencyCode(expenseAO.getCurrencyCode());
        // A null or unknown frequency name throws here, so the stored value must be an exact
        // constant name.
        expense.setFrequency(Frequency.valueOf(expenseAO.getFrequency()));
        expense.setInterval(expenseAO.getInterval());
        String monthlyBy = expenseAO.getMonthlyBy();
        // A blank monthly mode, including an empty string, maps to null instead of reaching
        // valueOf and throwing.
        expense.setMonthlyBy(
                !StringUtils.isBlank(monthlyBy) ? MonthlyBy.valueOf(monthlyBy) : null);
        expense.setNumberOfOccurrences(expenseAO.getNumberOfOccurrences());
        expense.setOnWeekDays(expenseAO.getOnWeekDays());
        // The null checks keep open-ended dates null, whereas passing null to LocalDate would
        // yield today's date.
        expense.setStartDate(
                expenseAO.getStartDate() != null ? new LocalDate(expenseAO.getStartDate()) : null);
        expense.setEndDate(
                expenseAO.getEndDate() != null ? new LocalDate(expenseAO.getEndDate()) : null);

        return expense;
    }

    @Override
    public void update(Expense source, ExpenseAO target) {
        updateExpenditureFields(source, target);
        target.setAmortized(source.isAmortized());
        target.setFrequency(EnumUtils.nullSafeStringValue(source.getFrequency()));
        // Amount is required, and a null amount throws NullPointerException.
        target.setAmount(source.getAmount().doubleValue());
        target.setCurrencyCode(source.getCurrencyCode());
        // Present dates are written as the start of that day in the default time zone.
        target.setStartDate(source.getStartDate() != null ? source.getStartDate().toDate() : null);
        target.setEndDate(source.getEndDate() != null ? source.getEndDate().toDate() : null);
        target.setOnWeekDays(source.getOnWeekDays());
        target.setMonthlyBy(EnumUtils.nullSafeStringValue(source.getMonthlyBy()));
        target.setNumberOfOccurrences(source.getNumberOfOccurrences());
        target.setInterval(source.getInterval());
    }

    /**
     * A null array gives an empty array, never null, and input order is kept.
     */
    public Expense[] toModel(ExpenseAO[] expenseAOs) {
        List<Expense> expenses = Lists.newArrayList();
        if (expenseAOs != null) {
            for (ExpenseAO expenseAO : expenseAOs) {
                expenses.add(toModel(expenseAO));
            }
        }
        return expenses.toArray(new Expense[expenses.size()]);
    }
}
