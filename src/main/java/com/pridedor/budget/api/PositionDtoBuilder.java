/*
 * Copies a Position's six fields, including its member, into a new PositionDtoImpl returned as a
 * PositionDto.
 */
package com.pridedor.budget.api;

import com.pridedor.folio.model.expense.Position;

public final class PositionDtoBuilder {

    public static PositionDto from(Position position) {
        // A null position maps to null.
        return position == null ? null : new PositionDtoImpl(
                position.getId(),
                position.getName(),
                position.getCategory(),
                position.getType(),
                position.getDescription(),
                position.getMember()
        );
    }
}
