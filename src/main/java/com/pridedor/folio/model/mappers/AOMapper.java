/*
 * Contract for turning a stored entity record into a model object and for copying a model's values
 * back onto an existing record.
 */
package com.pridedor.folio.model.mappers;

import com.pridedor.folio.model.Entity;

import javax.annotation.Nonnull;

public interface AOMapper<T extends Entity, U> {
    @Nonnull
    U toModel(T record);

    void update(U model, T aoEntity);
}
