/*
 * JAXB-bound custom field as exchanged over REST, holding definition data (style, type, options,
 * required) and an optional current value. The fillWith overloads copy values onto an existing
 * entry and return it. The entryFrom factories create a new entry and fill it, and fieldValue
 * builds entries that hold only an id and a value. toModel converts an entry back into the
 * CustomField model.
 */
package com.pridedor.folio.web.rest.folio;

import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.customfield.CustomFieldStyle;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.ValueEntry;

import java.util.List;

import javax.annotation.Nonnull;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;

@XmlRootElement
public class CustomFieldEntry extends RestTemplate implements Comparable<CustomFieldEntry> {

    @XmlElement
    public Long id;

    @XmlElement
    public Long folioId;

    @XmlElement
    public String name;

    @XmlElement
    public ValueEntry value;

    @XmlElement
    public CustomFieldType type;

    @XmlElement
    public CustomFieldStyle style;

    @XmlElement
    public Integer count;

    @XmlElement
    public Boolean ranking;

    @XmlElement
    public Boolean display;

    @XmlElement
    public Boolean descOrder;

    @XmlElement
    public Boolean required;

    @XmlElement
    public List<String> options;

    public CustomFieldEntry fillWith(
        Long id, Long folioId, CustomFieldStyle style, List<String> options, String name, ValueEntry value,
        CustomFieldType type, boolean required
    ) {
        this.id = id;
        this.folioId = folioId;
        this.name = name;
        this.value = value;
        this.style = style;
        this.options = options;
        this.type = type;
        this.required = required;
        return this;
    }

    public CustomFieldEntry fillWith(final CustomField customField, String value) {
        return fillWith(
            customField.getId(),
            customField.getFolioId(),
            customField.getFieldStyle(),
            customField.getFieldOptions(),
            customField.getName(),
            new ValueEntry(value),
            customField.getType(),
            customField.isRequired()
        );
    }

    /**
     * Refreshes the definition fields from the model but keeps this entry's current value.
     */
    public CustomFieldEntry fillWith(final CustomField customField) {
        return fillWith(
            customField.getId(),
            customField.getFolioId(),
            customField.getFieldStyle(),
            customField.getFieldOptions(),
            customField.getName(),
            value,
            customField.getType(),
            customField.isRequired()
        );
    }

    public static CustomFieldEntry entryFrom(Long id, Long folioId, CustomFieldStyle style, List<String> options, String name, ValueEntry value,
                                             CustomFieldType type, boolean required) {
        return new CustomFieldEntry().fillWith(id, folioId, style, options, name, value, type, required);
    }

    /**
     * Without a value, the entry gets a ValueEntry over an empty string rather than a null value.
     */
    public static CustomFieldEntry entryFrom(final CustomField customField) {
        return entryFrom(customField, "");
    }

    public static CustomFieldEntry entryFrom(final CustomField customField, final String value) {
        return new CustomFieldEntry().fillWith(customField, value);
    }

    public CustomField toModel() {
        CustomField customField = new CustomField(id);
        // Options are joined with a pipe separator, so the list [Low, High] becomes Low|High; a
        // null list gives null.
        customField.setOptions(StringUtils.join(options, "|"));
        customField.setName(name);
        customField.setRequired(required);
        // style must be set, since its enum name is what gets stored. The value, count, ranking,
        // display and descOrder fields are not carried over to the model.
        customField.setStyle(style.name());
        customField.setType(type);
        customField.setFolioId(folioId);
        return customField;
    }

    /**
     * Builds a partial entry with only id and value set; all definition fields stay null.
     */
    public static CustomFieldEntry fieldValue(Long id, ValueEntry value) {
        CustomFieldEntry entry = new CustomFieldEntry();
        entry.id = id;
        entry.value = value;
        return entry;
    }

    public static CustomFieldEntry fieldValue(Long id, String name, ValueEntry value) {
        CustomFieldEntry entry = fieldValue(id, value);
        entry.name = name;
        return entry;
    }

    /**
     * Orders entries by name using case-sensitive String ordering, so both names must be non-null.
     */
    @Override
    public int compareTo(@Nonnull final CustomFieldEntry other) {
        return name.compareTo(other.name);
    }

    /**
     * An entry is shown when it is required, when display is explicitly true, or when its value
     * text is not blank. required must be non-null, because it is unboxed first.
     */
    public boolean alwaysShow() {
        return required || (display != null && display) || (value != null && !StringUtils.isBlank(value.value));
    }
}
