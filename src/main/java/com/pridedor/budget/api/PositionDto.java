/*
 * Getter-only view of a position: id, name, expense category, type, description and a member
 * string.
 */
package com.pridedor.budget.api;

import com.pridedor.folio.model.expense.ExpenseCategory;

public interface PositionDto {

    Long getId();

    String getName();

    ExpenseCategory getCategory();

    String getType();

    String getDescription();

    String getMember();

}
