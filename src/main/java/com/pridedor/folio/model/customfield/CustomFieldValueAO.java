/*
 * Active Objects entity for table CUSTOMFIELDVALUE. Each row holds one custom field's string value
 * for one expense. @Preload fetches its columns up front, and the expense column is indexed for
 * lookups by expense.
 */
package com.pridedor.folio.model.customfield;

import com.pridedor.folio.model.Entity;
import com.pridedor.folio.model.expense.ExpenseAO;

import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Table("CUSTOMFIELDVALUE")
@Preload
public interface CustomFieldValueAO extends Entity {

    @NotNull
    CustomFieldAO getCustomField();

    void setCustomField(CustomFieldAO customField);

    @NotNull
    @Indexed
    ExpenseAO getExpense();

    void setExpense(ExpenseAO expense);

    String getValue();

    void setValue(String value);

}
