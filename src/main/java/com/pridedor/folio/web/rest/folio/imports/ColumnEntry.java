/*
 * Represents one column of an uploaded file for the mapping screen: its position, header name, a
 * shortened sample value and the import field it was matched to. FileMapEntry calls one of the two
 * matching methods with its list of available fields. The result is left in matchedField, and the
 * names this column has claimed are kept in assigned.
 */
package com.pridedor.folio.web.rest.folio.imports;

import com.google.common.collect.Sets;
import com.pridedor.folio.web.rest.RestTemplate;

import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.StringUtils;

@XmlRootElement
public class ColumnEntry extends RestTemplate {

    /**
     * A longer sample is cut to this many characters and then gets "..." added, so it can be at
     * most 128 characters long.
     */
    private static final int MAX_SAMPLE_LENGTH = 125;

    @XmlElement
    public int id;

    @XmlElement
    public String name;

    @XmlElement
    public String sampleData;

    @XmlElement
    public FieldEntry matchedField;

    /**
     * Not serialized. It belongs to this column only, so it holds just the field names this same
     * column has matched.
     */
    @XmlTransient
    private Set<String> assigned = Sets.newHashSet();

    public ColumnEntry(int id, String name, String sampleData) {
        this.id = id;
        this.name = name;
        setSampleData(sampleData);
    }

    /**
     * A field whose name equals the header, ignoring case, is picked first. If none does, any
     * field whose name, with whitespace removed and in lower case, contains the header's
     * normalized form is picked. For example "Due Date" becomes "duedate", which matches "Planned
     * Due Date". The loops do not stop at the first hit, so the last match in the list is the one
     * kept.
     */
    public void setMatchedField(List<FieldEntry> fields) {
        boolean matched = false;
        for (FieldEntry field : fields) {
            if (field.name.equalsIgnoreCase(name) && !assigned.contains(field.name)) {
                matchedField = field;
                assigned.add(field.name);
                matched = true;
            }
        }
        String columnName = name.replaceAll("\\s", "").toLowerCase();
        // A header that is blank or only whitespace skips the contains search, because an empty
        // string is contained in every name.
        if (!matched && !columnName.isEmpty()) {
            for (FieldEntry field : fields) {
                if (field.name.replaceAll("\\s", "").toLowerCase().contains(columnName) && !assigned.contains(field.name.replaceAll("\\s", "").toLowerCase())) {
                    matchedField = field;
                    assigned.add(field.name);
                }
            }
        }
    }

    /**
     * Uses only the exact, case-insensitive name rule and has no contains fallback, so
     * matchedField stays unset when no name is equal.
     */
    public void setMatchedFieldExactOnly(List<FieldEntry> fields) {
        for (FieldEntry field : fields) {
            if (field.name.equalsIgnoreCase(name) && !assigned.contains(field.name)) {
                matchedField = field;
                assigned.add(field.name);
            }
        }
    }

    private void setSampleData(String sampleData) {
        // Null and empty samples are kept as they are.
        if (!StringUtils.isEmpty(sampleData) && sampleData.length() > MAX_SAMPLE_LENGTH) {
            sampleData = sampleData.substring(0, MAX_SAMPLE_LENGTH) + "...";
        }
        this.sampleData = sampleData;
    }
}
