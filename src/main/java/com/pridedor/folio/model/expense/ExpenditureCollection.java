/*
 * Read and filter operations over a list of expenditures, where each filter returns another
 * collection so that filters can be chained.
 */
package com.pridedor.folio.model.expense;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.customfield.CustomFieldDao;
import com.pridedor.folio.model.customfield.CustomFieldFilters;

import java.util.List;

public interface ExpenditureCollection<T> {
    ExpenditureCollection filterByLabel(String label, Folio folio, ExpenditureCollectionType expenditureCollectionType);
    ExpenditureCollection filterByAccount(String accountKey);
    ExpenditureCollection filteredBy(CustomFieldFilters customFieldFilters);
    boolean isEmpty();
    List<T> list();
    /**
     * Gives the collection's entries their custom field values from the given data access object.
     */
    void initializeCustomFields(CustomFieldDao customFieldDao);
    int size();
    T get(int index);
}
