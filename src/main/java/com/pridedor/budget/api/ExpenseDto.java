/*
 * Getter-only view of an expense: id, name, category, type, description, an amortized flag, an
 * amount with its currency code, and a start and end date.
 */
package com.pridedor.budget.api;

import com.pridedor.folio.model.expense.ExpenseCategory;

import java.math.BigDecimal;

import org.joda.time.LocalDate;

public interface ExpenseDto {

    Long getId();

    String getName();

    ExpenseCategory getCategory();

    String getType();

    String getDescription();

    boolean isAmortized();

    BigDecimal getAmount();

    String getCurrencyCode();

    LocalDate getStartDate();

    LocalDate getEndDate();
}
