/*
 * Builds the mapping offered for an uploaded file: the import type, the fields that can be
 * targeted, and the header columns matched against those fields. Callers have to add the available
 * fields with addAvailableField before adding columns, because each column is matched against the
 * list as it stands at that moment.
 */
package com.pridedor.folio.web.rest.folio.imports;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FileMapEntry extends RestTemplate {

    @XmlElement
    public String type;

    @XmlElement
    public List<FieldEntry> availableFields = Lists.newArrayList();

    @XmlElement
    public List<ColumnEntry> columns = Lists.newArrayList();

    /**
     * Gives the XML/JSON binding a no-arg constructor.
     */
    private FileMapEntry() {}

    public FileMapEntry(String type) {
        this.type = type;
    }

    /**
     * Columns are matched in list order, and each one uses the fuzzy name rule.
     */
    public void addHeaderColumns(List<ColumnEntry> columnEntries) {
        for (ColumnEntry columnEntry : columnEntries) {
            addHeaderColumn(columnEntry);
        }
    }

    public void addHeaderColumn(ColumnEntry entry) {
        entry.setMatchedField(availableFields);
        columns.add(entry);
    }

    /**
     * Matches by field key and ignores the header name. If no key is equal, matchedField keeps
     * whatever value it already had, but the column is still added.
     */
    public void addHeaderColumn(ColumnEntry entry, String matchedFieldKey) {
        for (FieldEntry availableField : availableFields) {
            if (availableField.key.equals(matchedFieldKey)) {
                entry.matchedField = availableField;
                break;
            }
        }
        columns.add(entry);
    }

    /**
     * Same as addHeaderColumns, but only exact, case-insensitive name matches count.
     */
    public void addHeaderColumnsExact(List<ColumnEntry> columnEntries) {
        for (ColumnEntry columnEntry : columnEntries) {
            addHeaderColumnExact(columnEntry);
        }
    }

    public void addHeaderColumnExact(ColumnEntry entry) {
        entry.setMatchedFieldExactOnly(availableFields);
        columns.add(entry);
    }

    /**
     * Appends the fields, so calling this twice can give duplicate entries.
     */
    public void addAvailableField(List<FieldEntry> fields) {
        availableFields.addAll(fields);
    }
}
