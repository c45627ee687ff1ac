/*
 * Enumerates the selectable expense categories.
 */
package com.pridedor.folio.model.expense;

public enum CategorySelection {
    SALARY, OPEX, CAPEX, FINEX, CONSULTING, OPERATING, NON_OPERATING
}
