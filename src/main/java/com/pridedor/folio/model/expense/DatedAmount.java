/*
 * Couples a convertible amount with the calendar date it applies to.
 */
package com.pridedor.folio.model.expense;

import org.joda.time.LocalDate;

public interface DatedAmount extends ConvertibleAmount {
    LocalDate getDate();
}
