/*
 * Declares an interface with no members.
 */
package com.pridedor.folio.model.expense;

public interface IssueCostTermFactory
{
}
