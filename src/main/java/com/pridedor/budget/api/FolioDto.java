/*
 * Getter-only view of a folio: id, key, name, currency code, start and end dates, description and
 * status text.
 */
package com.pridedor.budget.api;

import org.joda.time.LocalDate;

public interface FolioDto {

    Long getId();

    String getKey();

    String getName();

    String getCurrencyCode();

    LocalDate getStartDate();

    LocalDate getEndDate();

    String getDescription();

    String getStatus();
}
