/*
 * Getter-only view of a portfolio: id, key, name, description, currency code, status text, and
 * start and end dates.
 */
package com.pridedor.budget.api;

import org.joda.time.LocalDate;

public interface PortfolioDto {

    Long getId();

    String getKey();

    String getName();

    String getDescription();

    String getCurrencyCode();

    String getStatus();

    LocalDate getStartDate();

    LocalDate getEndDate();
}
