/*
 * Orders EVM index snapshots by ascending date. Null entries come first, then entries without a
 * date, and two nulls at either level compare equal.
 */
package com.pridedor.folio.model.comparator;

import com.pridedor.folio.model.indexes.EVMIndices;

import java.util.Comparator;

public class EVMIndicesComparator implements Comparator<EVMIndices> {

    private EVMIndicesComparator() {}

    public static EVMIndicesComparator byDate() {
        return new EVMIndicesComparator();
    }

    @Override
    public int compare(EVMIndices evi1, EVMIndices evi2) {
        if (evi1 == null) {
            return evi2 == null ? 0 : -1;
        }
        if (evi2 == null) {
            return 1;
        }

        // Compare dates
        if (evi1.getDate() == null) {
            return evi2.getDate() == null ? 0 : -1;
        }
        if (evi2.getDate() == null) {
            return 1;
        }

        // Reached only when both dates are present, so snapshots sort oldest first.
        return evi1.getDate().compareTo(evi2.getDate());
    }
}
