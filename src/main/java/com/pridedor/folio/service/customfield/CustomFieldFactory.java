/*
 * Declares operations for a given user: listing custom fields for a folio's expenditures, building
 * field entries for one expenditure, and converting field values between raw, displayed and
 * exported forms.
 */
package com.pridedor.folio.service.customfield;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.customfield.CustomFieldStyle;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.foliocustomfield.FolioCustomField;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.OptionEntry;
import com.pridedor.folio.web.rest.ValueEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;

import java.util.List;
import java.util.Map;

public interface CustomFieldFactory {

    /**
     * Both lookups take the folio and a collection type; the parameter names distinguish the
     * expense collection from the position collection.
     */
    List<CustomField> getCustomFieldsForExpenses(IFolio folio, ExpenditureCollectionType expenses);

    List<CustomField> getCustomFieldsForPositions(IFolio folio, ExpenditureCollectionType positions);

    /**
     * Overloaded by the field-name form further down, which returns a ValueEntry instead of a
     * String.
     */
    String convertCustomFieldValue(FolioUser currentUser, CustomFieldEntry entry);

    String getDisplayedValue(final FolioUser currentUser, CustomFieldEntry entry);

    Map<Long, String> mapCustomFieldEntryToMap(FolioUser currentUser, final List<CustomFieldEntry> customFieldEntries);

    /**
     * The two overloads differ in how fields are chosen: this one takes the field list, while the
     * other derives it from the folio and collection type.
     */
    List<CustomFieldEntry> getCustomFieldEntriesFor(final FolioUser currentUser, final Expenditure<? extends Expenditure> expenditure, final List<CustomField> customFields);

    List<CustomFieldEntry> getCustomFieldEntriesFor(final FolioUser currentUser, final Folio folio, final Expenditure<? extends Expenditure> expenditure, final ExpenditureCollectionType expenditureCollectionType);

    List<CustomFieldEntry> getCustomFieldExportEntriesFor(FolioUser currentUser, Folio folio, Expenditure<? extends Expenditure> expenditure, List<CustomField> customFields);

    /**
     * This overload selects by folio, id, type and style and returns options; the one below works
     * from a FolioCustomField and returns values.
     */
    List<OptionEntry> getCustomFieldExistingValues(FolioUser currentUser, Folio folio, Long id, CustomFieldType fieldType, CustomFieldStyle style);

    List<ValueEntry> getCustomFieldExistingValues(FolioUser currentUser, FolioCustomField customField);

    ValueEntry convertCustomFieldExportValue(FolioUser currentUser, Folio folio, String fieldName, String fieldValue);

    ValueEntry convertCustomFieldValue(FolioUser currentUser, String fieldName, String rawValue);

    String convertCustomFieldValueToDisplay(FolioUser currentUser, CustomFieldStyle style, String customFieldValue);

    List<CustomField> getCustomFields(Folio folio, Expenditure<? extends Expenditure> expenditure, ExpenditureCollectionType collectionType);

    /**
     * Returns a CustomField, whereas setExistingValuesAsOptions returns nothing and so can only
     * act on the field it is given.
     */
    CustomField toggleTextFieldStyle(CustomField customField);

    void setExistingValuesAsOptions(CustomField customField);

}
