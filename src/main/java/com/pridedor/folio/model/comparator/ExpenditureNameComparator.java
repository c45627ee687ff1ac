/*
 * Orders expenditures by name through the collation-aware helper in CollectionUtils, with null
 * expenditures first. Instances come from byExpenditureName.
 */
package com.pridedor.folio.model.comparator;

import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.util.CollectionUtils;

import java.util.Comparator;

/**
 * A {@link java.util.Comparator} implementation that compares two {@link com.pridedor.folio.model.expense.Expenditure} instances
 * by name.
 */
public class ExpenditureNameComparator implements Comparator<Expenditure> {

    private ExpenditureNameComparator() {}

    public static Comparator<Expenditure> byExpenditureName() {
        return new ExpenditureNameComparator();
    }

    @Override
    public int compare(Expenditure expenditure1, Expenditure expenditure2) {
        // Compare by name
        if (expenditure1 == null) {
            return expenditure2 == null ? 0 : -1;
        }

        if (expenditure2 == null) {
            return 1;
        }

        // The names go to compareWithCollation as they are, so a null name is left to that helper
        // to handle.
        return CollectionUtils.compareWithCollation(expenditure1.getName(), expenditure2.getName());
    }
}
