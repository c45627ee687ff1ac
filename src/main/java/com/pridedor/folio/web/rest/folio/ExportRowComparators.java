/*
 * Provides comparators that order export rows by category, then type, then name. Each uses
 * collation-aware comparison on the rendered strings from ExportRow's getters.
 * byCategoryTypeAndName chains them behind a null check, so each later comparator only breaks ties
 * left by the earlier ones.
 */
package com.pridedor.folio.web.rest.folio;

import com.pridedor.folio.util.CollectionUtils;

import java.util.Comparator;

import org.apache.commons.collections.ComparatorUtils;

public class ExportRowComparators {
    public static class NullCheckComparator implements Comparator<ExportRow> {

        @Override
        public int compare(ExportRow o1, ExportRow o2) {
            // Puts null rows after non-null rows. Two non-null rows compare as 0, which hands the
            // decision to the next comparator in the chain.
            if (o1 == null)
                return 1;
            else if (o2 == null)
                return -1;
            else
                return 0;
        }
    }

    public static class CategoryComparator implements Comparator<ExportRow> {

        @Override
        public int compare(ExportRow aRow, ExportRow anotherRow) {
            // Compares the mapped category from getCategory, so revenue rows sort under names such
            // as OPERATING or CONSULTING.
            return CollectionUtils.compareWithCollation(aRow.getCategory(), anotherRow.getCategory());
        }
    }

    public static class TypeComparator implements Comparator<ExportRow> {

        @Override
        public int compare(ExportRow aRow, ExportRow anotherRow) {
            return CollectionUtils.compareWithCollation(aRow.getType(), anotherRow.getType());
        }
    }

    public static class NameComparator implements Comparator<ExportRow> {

        @Override
        public int compare(ExportRow aRow, ExportRow anotherRow) {
            return CollectionUtils.compareWithCollation(aRow.getName(), anotherRow.getName());
        }
    }

    public static Comparator<ExportRow> byCategoryTypeAndName() {
        // Commons Collections' chained comparator returns the first non-zero result, in the order
        // given in this array.
        return ComparatorUtils.chainedComparator(new Comparator[]{new NullCheckComparator(), new CategoryComparator(),
                new TypeComparator(), new NameComparator()});
    }
}
