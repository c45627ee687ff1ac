/*
 * Adds list conversion for mappers whose models extend AbstractModel by passing each element to
 * the single-record toModel.
 */
package com.pridedor.folio.model.mappers;

import com.pridedor.folio.model.AbstractModel;
import com.pridedor.folio.model.Entity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public abstract class AbstractAOMapper<T extends Entity, U extends AbstractModel>
        implements AOMapper<T, U> {
    @Nonnull
    public List<U> toModel(List<T> records) {
        // The output keeps input order, with one model per record. An empty list gives an empty
        // list, and a null list throws NullPointerException at the loop.
        List<U> result = new ArrayList<>();
        for (T record : records) {
            result.add(toModel(record));
        }
        return result;
    }
}
