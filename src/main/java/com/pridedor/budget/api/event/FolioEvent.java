/*
 * Base for the folio events: it holds the folio DTO given at construction, and equality, hashing
 * and text come from that DTO alone.
 */
package com.pridedor.budget.api.event;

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
        if (this == o) {
            return true;
        }
        if (!(o instanceof FolioEvent)) {
            return false;
        }
        FolioEvent that = (FolioEvent) o;
        // The subclass is ignored, so created, updated and deleted events for equal folios compare
        // equal.
        return Objects.equals(getFolio(), that.getFolio());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getFolio());
    }

    @Override
    public String toString() {
        // The class name runs straight into the folio text; a null folio throws here but not in
        // equals or hashCode.
        return getClass().getSimpleName() + folio.toString();
    }
}
