/*
 * Combines several CustomFieldFilter conditions, and an expenditure must pass every one of them.
 */
package com.pridedor.folio.model.customfield;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.expense.Expenditure;

import java.util.List;

public class CustomFieldFilters {
    private List<CustomFieldFilter> filters = Lists.newArrayList();

    public void add(CustomFieldFilter customFieldFilter) {
        filters.add(customFieldFilter);
    }

    /**
     * Fills a new list with filter copies, so adding to the copy leaves this instance unchanged.
     */
    public CustomFieldFilters copy() {
        CustomFieldFilters customFieldFilters = new CustomFieldFilters();

        for (CustomFieldFilter filter: filters) {
            customFieldFilters.add(filter.copy());
        }

        return customFieldFilters;
    }

    public boolean isEmpty() {
        return filters.isEmpty();
    }

    /**
     * Iterables.all is true for an empty list, so with no filters every expenditure passes;
     * isEmpty lets callers detect that case.
     */
    public boolean accepts(final Expenditure expenditure) {
        return Iterables.all(filters, new Predicate<CustomFieldFilter>() {
            @Override
            public boolean apply(CustomFieldFilter filter) {
                return filter.accepts(expenditure);
            }
        });
    }

}
