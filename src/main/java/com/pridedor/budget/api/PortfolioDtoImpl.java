/*
 * Carries a portfolio's identity, text, currency, status and dates out through the PortfolioDto
 * getters, with equals, hashCode and toString all built from the same eight fields. PortfolioEvent
 * compares and hashes by its portfolio, so events holding instances of this class compare equal
 * when all eight values match.
 */
package com.pridedor.budget.api;

import java.util.Objects;

import org.joda.time.LocalDate;

/**
 * Immutable portfolio snapshot for the budget events; every field is set once in the constructor.
 */
public class PortfolioDtoImpl implements PortfolioDto {

    private final Long id;
    private final String key;
    private final String name;
    private final String description;
    private final String currencyCode;
    /**
     * Held as a plain String, so any value, including null, is accepted and compared by String
     * equality.
     */
    private final String status;
    private final LocalDate startDate;
    private final LocalDate endDate;

    /**
     * Positional order is description before currencyCode, then status, then the two dates;
     * FolioDtoImpl uses another order for similar fields, and the five String parameters let a
     * swap compile.
     */
    public PortfolioDtoImpl(Long id, String key, String name, String description, String currencyCode, String status, LocalDate startDate, LocalDate endDate) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.description = description;
        this.currencyCode = currencyCode;
        this.status = status;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getCurrencyCode() {
        return currencyCode;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public LocalDate getStartDate() {
        return startDate;
    }

    @Override
    public LocalDate getEndDate() {
        return endDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof rather than a class check, so a PortfolioDto of another implementation is
        // never equal to this one, even with the same values.
        if (!(o instanceof PortfolioDtoImpl)) {
            return false;
        }
        PortfolioDtoImpl that = (PortfolioDtoImpl) o;
        return Objects.equals(id, that.id) &&
                Objects.equals(key, that.key) &&
                Objects.equals(name, that.name) &&
                Objects.equals(description, that.description) &&
                Objects.equals(currencyCode, that.currencyCode) &&
                Objects.equals(status, that.status) &&
                Objects.equals(startDate, that.startDate) &&
                Objects.equals(endDate, that.endDate);
    }

    @Override
    public int hashCode() {
        // Same fields as equals; Objects.hash accepts null entries.
        return Objects.hash(id, key, name, description, currencyCode, status, startDate, endDate);
    }

    @Override
    public String toString() {
        return "PortfolioDtoImpl{" +
                "id=" + id +
                ", key=" + key +
                ", name=" + name +
                ", description=" + description +
                ", currencyCode=" + currencyCode +
                ", status=" + status +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                '}';
    }
}
