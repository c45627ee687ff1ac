/*
 * Copies a Folio's eight fields into a new FolioDtoImpl returned as a FolioDto.
 */
package com.pridedor.budget.api;

import com.pridedor.folio.model.Folio;

public final class FolioDtoBuilder {

    public static FolioDto from(Folio folio) {
        // Null input gives null output, and then no getter is called.
        return folio == null ? null : new FolioDtoImpl(
                folio.getId(),
                folio.getKey(),
                folio.getName(),
                folio.getCurrencyCode(),
                folio.getStartDate(),
                folio.getEndDate(),
                folio.getDescription(),
                folio.getStatus()
        );
    }
}
