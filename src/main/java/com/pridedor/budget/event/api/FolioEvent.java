/*
 * Holds one FolioDto, possibly null, as the Event payload; equals and hashCode depend only on that
 * DTO.
 */
package com.pridedor.budget.event.api;

import com.pridedor.budget.api.FolioDto;
import com.pridedor.platform.api.event.Event;

import java.util.Objects;

public abstract class FolioEvent implements Event {

    private final FolioDto folio;

    public FolioEvent(FolioDto folio) {
        this.folio = folio;
    }

    public FolioDto getFolio() {
        return folio;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Matching any FolioEvent subtype means created, updated and deleted events with equal
        // DTOs are equal.
        if (!(o instanceof FolioEvent)) return false;
        FolioEvent that = (FolioEvent) o;
        return Objects.equals(getFolio(), that.getFolio());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getFolio());
    }
}
