/*
 * Turns a Folio into the budget API's FolioDto by passing id, key, name, currency code, dates,
 * description and status to FolioDtoImpl; a null folio yields null.
 */
package com.pridedor.folio.model;

import com.pridedor.budget.api.FolioDto;
import com.pridedor.budget.api.FolioDtoImpl;

import javax.annotation.Nullable;

public final class FolioDtoBuilder {
    @Nullable
    public static FolioDto from(@Nullable Folio folio) {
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
