/*
 * Carries a folio's identity, currency, dates, description and status out through the FolioDto
 * getters and gives the class value semantics over all eight fields: equals, hashCode and toString
 * read the same set. Nothing is validated, so every field may be null, and toString then prints
 * the word null for it.
 */
package com.pridedor.budget.api;

import java.util.Objects;

import org.joda.time.LocalDate;

/**
 * Immutable folio snapshot for the budget events; every field is set once in the constructor.
 */
public class FolioDtoImpl implements FolioDto {

    private final Long id;
    private final String key;
    private final String name;
    private final String currencyCode;
    private final LocalDate startDate;
    private final LocalDate endDate;
    private final String description;
    private final String status;

    /**
     * The order here (currencyCode, the dates, then description and status) differs from
     * PortfolioDtoImpl, where description and currencyCode come before status and the dates; with
     * five String parameters the compiler catches no swap among them.
     */
    public FolioDtoImpl(Long id, String key, String name, String currencyCode, LocalDate startDate, LocalDate endDate, String description, String status) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.currencyCode = currencyCode;
        this.startDate = startDate;
        this.endDate = endDate;
        this.description = description;
        this.status = status;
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
    public String getCurrencyCode() {
        return currencyCode;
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
    public String getDescription() {
        return description;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FolioDtoImpl)) {
            return false;
        }
        FolioDtoImpl that = (FolioDtoImpl) o;
        // Value equality over every field: two snapshots of the same folio taken before and after
        // a status change are unequal, because status is part of the comparison.
        return Objects.equals(id, that.id) &&
                Objects.equals(key, that.key) &&
                Objects.equals(name, that.name) &&
                Objects.equals(currencyCode, that.currencyCode) &&
                Objects.equals(startDate, that.startDate) &&
                Objects.equals(endDate, that.endDate) &&
                Objects.equals(description, that.description) &&
                Objects.equals(status, that.status);
    }

    @Override
    public int hashCode() {
        // Uses the same eight fields as equals, so equal snapshots hash alike.
        return Objects.hash(id, key, name, currencyCode, startDate, endDate, description, status);
    }

    @Override
    public String toString() {
        return "FolioDtoImpl{" +
                "id=" + id +
                ", key=" + key +
                ", name=" + name +
                ", currencyCode=" + currencyCode +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", description=" + description +
                ", status=" + status +
                '}';
    }
}
