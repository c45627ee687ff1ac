/*
 * Collects API expenses and positions in two separate lists, converting each domain object as it
 * is added.
 */
package com.pridedor.folio.web.rest.api.model;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.api.model.expense.Expense;
import com.pridedor.folio.web.rest.api.model.position.Position;

import java.util.List;

public class Expenditures
{
  public List<Expense> expenses = Lists.newArrayList();
  public List<Position> positions = Lists.newArrayList();

  /**
   * The folio is passed through to Expense.fromModel along with the expense. Positions are
   * converted without a folio.
   */
  public void add(com.pridedor.folio.model.expense.Expense expense, com.pridedor.folio.model.Folio folio)
  {
    expenses.add(Expense.fromModel(expense, folio));
  }

  public void add(com.pridedor.folio.model.expense.Position position)
  {
    positions.add(Position.fromModel(position));
  }
}
