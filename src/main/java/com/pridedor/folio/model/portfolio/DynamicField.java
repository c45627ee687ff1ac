/*
 * Defines three built-in folio fields, each with a negative id, a name, a text key and a style.
 * The enum links them to custom fields. instanceOf finds a field by its id, and mappedValues turns
 * a folio into a map from id to string. convertValue changes those strings back into typed values,
 * and toFolioCustomField presents each field as a required custom field.
 */
package com.pridedor.folio.model.portfolio;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.foliocustomfield.FolioCustomField;
import com.pridedor.folio.model.utils.LocalizedEnum;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.util.calendaring.DateUtils;

import java.util.HashMap;
import java.util.Map;

public enum DynamicField implements LocalizedEnum {

    OWNER(-10, "OWNER_USER_NAME", "kt.folio.owner", "USER"),
    START_DATE(-20, "START_DATE", "kt.folio.startdate", "DATE"),
    END_DATE(-30, "END_DATE", "kt.folio.enddate", "DATE");

    private int id;
    private String name;
    private String key;
    private String style;

    DynamicField(int id, String name, String key, String style) {
        this.id = id;
        this.name = name;
        this.key = key;
        this.style = style;
    }

    /**
     * A linear scan over the three constants. An id that matches none of them, for example -40,
     * returns null.
     */
    public static DynamicField instanceOf(int id) {
        for (DynamicField dynamicField : values()) {
            if (dynamicField.getId() == id) {
                return dynamicField;
            }
        }
        return null;
    }

    public static Map<Long, String> mappedValues(Folio folio) {
        final Map<Long, String> mappedValues = new HashMap<>();
        mappedValues.put(OWNER.getIdAsLong(), folio.getOwnerUserKey());
        // Both dates are stored as the decimal string of epoch milliseconds. A null start or end
        // date throws here.
        mappedValues.put(START_DATE.getIdAsLong(), String.valueOf(folio.getStartDate().toDate().getTime()));
        mappedValues.put(END_DATE.getIdAsLong(), String.valueOf(folio.getEndDate().toDate().getTime()));
        return mappedValues;
    }

    public Object convertValue(String value) {
        // The style is compared ignoring case. Only START_DATE and END_DATE go through date
        // parsing, and OWNER returns the string unchanged.
        if (style.equalsIgnoreCase("DATE")) {
            return DateUtils.parseToDateSafely(value);
        } else {
            return value;
        }
    }

    public FolioCustomField toFolioCustomField(I18n i18n) {
        // The negative id is widened to long, so OWNER gives -10L. The visible name is looked up
        // from the key.
        final FolioCustomField field = new FolioCustomField((long) this.id);
        field.setName(i18n.getText(this.key));
        field.setStyle(this.style);
        field.setRequired(true);
        return field;
    }

    public int getId() {
        return id;
    }

    public long getIdAsLong() {
        return Long.valueOf(this.id);
    }

    public String getName() {
        return name;
    }

    @Override
    public String getKey() {
        return key;
    }
}
