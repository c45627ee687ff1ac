/*
 * Request body for the expenditure-types endpoint, holding collection types and category names;
 * both lists start empty, and getExpenditureSelection turns them into an ExpenditureSelection
 * restricted to those types and categories.
 */
package com.pridedor.folio.web.rest.folio;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.ExpenditureSelection;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class ExpenditureTypesRequestEntry {

    @XmlElement
    public List<ExpenditureCollectionType> types = Lists.newArrayList();
    @XmlElement
    public List<String> categories = Lists.newArrayList();


    public ExpenditureSelection getExpenditureSelection() {
        return ExpenditureSelection.expenditures().withCollectionTypeIn(types).withCategoryIn(categories);
    }
}
