/*
 * Converts a Position into the API's PositionDto by copying id, name, category, type, description
 * and member; a null position yields null.
 */
package com.pridedor.folio.model.expense;

import com.pridedor.budget.api.PositionDto;
import com.pridedor.budget.api.PositionDtoImpl;

import javax.annotation.Nullable;

public final class PositionDtoBuilder {

    @Nullable
    public static PositionDto from(@Nullable final Position position) {
        return null == position ?
                null :
                new PositionDtoImpl(position.getId(), position.getName(), position.getCategory(), position.getType(), position.getDescription(), position.getMember());
    }
}
