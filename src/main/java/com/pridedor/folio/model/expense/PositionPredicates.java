/*
 * Builds Guava predicates that test each position against one fixed position through Position's
 * own member and external-id comparisons, for use with filters and finds.
 */
package com.pridedor.folio.model.expense;

import com.google.common.base.Predicate;

public class PositionPredicates {
    public static Predicate<Position> hasSameMemberAs(final Position otherPosition) {
        // The given position is captured and compared with every position tested.
        return new Predicate<Position>() {
            @Override
            public boolean apply(final Position position) {
                return position.hasSameMemberAs(otherPosition);
            }
        };
    }

    public static Predicate<Position> hasSameExternalIdAs(final Position otherPosition) {
        return new Predicate<Position>() {
            @Override
            public boolean apply(final Position position) {
                return position.hasSameExternalId(otherPosition);
            }
        };
    }
}
