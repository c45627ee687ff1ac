package com.pridedor.folio.model.comparator;

import com.pridedor.folio.model.customfield.CustomField;

import java.util.Comparator;

/**
 * A {@link java.util.Comparator} implementation that compares two {@link CustomField} instances.
 * <p/>
 * Null values for either the first or second {@link CustomField} argument are handled as follows :
 * <ul>
 * <li>if both the first and second {@link CustomField} argument are null, they are considered equal
 * <li>if the first {@link CustomField} is null (and the second isn't) then the first {@link CustomField} is considered smaller
 * <li>if the first {@link CustomField} value is not null (and the second one is) then the first {@link CustomField} is considered greater
 * </ul>
 */
public class CustomFieldComparator implements Comparator<CustomField> {

    /**
     * Returns a new instance each call; the comparator holds no state.
     */
    public static CustomFieldComparator byId() {
        return new CustomFieldComparator();
    }

    @Override
    public int compare(CustomField customField, CustomField otherCustomField) {
        if (customField == null) {
            return otherCustomField == null ? 0 : -1;
        }

        if (otherCustomField == null) {
            return 1;
        }

        return compareNonNull(customField, otherCustomField);
    }

    /**
     * Orders by ID with null IDs first; two null IDs are equal, so such fields are
     * indistinguishable to this ordering.
     */
    protected int compareNonNull(CustomField customFieldEntry, CustomField otherCustomField) {
        if (customFieldEntry.getId() == null) {
            return otherCustomField.getId() == null ? 0 : -1;
        }

        if (otherCustomField.getId() == null) {
            return 1;
        }

        return customFieldEntry.getId().compareTo(otherCustomField.getId());
    }
}
