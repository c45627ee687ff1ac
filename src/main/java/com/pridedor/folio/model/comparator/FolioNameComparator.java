/*
 * Orders folios by name with the shared collator, and breaks case-insensitive name ties by id so
 * folios named alike still sort in a fixed order.
 */
package com.pridedor.folio.model.comparator;

import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.util.CollectionUtils;

import java.util.Comparator;

public class FolioNameComparator implements Comparator<IFolio> {

    public static Comparator<IFolio> byAscendingName() {
        return new FolioNameComparator();
    }

    @Override
    public int compare(IFolio folio1, IFolio folio2) {
        // There is no null handling here, so both folios and their names, and on a tie their ids,
        // must be non-null.
        if (folio1.getName().equalsIgnoreCase(folio2.getName())) {
            return folio1.getId().compareTo(folio2.getId());
        } else {
            return CollectionUtils.COLLATOR.compare(folio1.getName(), folio2.getName());
        }
    }
}
