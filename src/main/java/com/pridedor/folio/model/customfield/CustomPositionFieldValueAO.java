/*
 * Active Objects entity for table CUSTOMFIELDPVALUE. Each row holds one custom field's string
 * value for one position rather than an expense. Both references are required, and the position
 * column is indexed.
 */
package com.pridedor.folio.model.customfield;

import com.pridedor.folio.model.Entity;
import com.pridedor.folio.model.expense.PositionAO;

import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Table("CUSTOMFIELDPVALUE")
@Preload
public interface CustomPositionFieldValueAO extends Entity {

    @NotNull
    CustomFieldAO getCustomField();

    void setCustomField(CustomFieldAO customField);

    @NotNull
    @Indexed
    PositionAO getPosition();

    void setPosition(PositionAO position);

    String getValue();

    void setValue(String value);

}
