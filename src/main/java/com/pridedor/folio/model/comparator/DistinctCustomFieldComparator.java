package com.pridedor.folio.model.comparator;

import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.customfield.CustomFieldStyle;
import com.pridedor.folio.util.CollectionUtils;

import java.util.Comparator;

/**
 * A {@link java.util.Comparator} implementation that compares two {@link CustomField} instances.
 * <p/>
 * Null values for either the first or second {@link CustomField} argument are always handled in the same manners :
 * <ul>
 * <li>if both the first and second {@link CustomField} argument are null, they are considered equal
 * <li>if the first {@link CustomField} is null (and the second isn't) then the first {@link CustomField} is considered smaller
 * <li>if the first {@link CustomField} value is not null (and the second one is) then the first {@link CustomField} is considered greater
 * </ul>
 * However, this specific comparator *does not* rely on the unique ids of the CFs but on their names and styles instead.
 */
public class DistinctCustomFieldComparator implements Comparator<CustomField> {

    @Override
    public int compare(CustomField cf, CustomField otherCf) {
        if (cf == null) {
            return otherCf == null ? 0 : -1;
        }

        if (otherCf == null) {
            return 1;
        }

        return compareNonNull(cf, otherCf);
    }

    protected int compareNonNull(CustomField customField, CustomField otherCustomField) {
        // Same name, ignoring case: SELECT fields are told apart by their options text, others by
        // style. Only differing names fall through to alphanumeric name order, so equal names with
        // equal styles compare as 0.
        if (customField.getName().equalsIgnoreCase(otherCustomField.getName())) {
            final String fieldStyle = customField.getStyle();
            final String otherFieldStyle = otherCustomField.getStyle();
            // Only when both are SELECT are options compared; a null style on the first field
            // throws.
            if (fieldStyle.equals(CustomFieldStyle.SELECT.name()) && fieldStyle.equals(otherFieldStyle)) {
                return customField.getOptions().compareToIgnoreCase(otherCustomField.getOptions());
            } else {
                return fieldStyle.compareTo(otherFieldStyle);
            }
        }

        return CollectionUtils.compareAlphanumeric(customField.getName(), otherCustomField.getName());
    }
}
