/*
 * Builds CSV exports as a list of string arrays: one header array from the subclass's column names
 * plus custom-field names, then one array per export row sorted by category, type and name.
 * Subclasses supply the header names and the cells of each row. Custom-field cells are appended in
 * the map's iteration order, so they line up with the custom-field header names appended in the
 * same order. Small helpers build error outcomes for unsupported formats and unimplemented
 * exports.
 */
package com.pridedor.folio.service.importexport;

import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.attachment.FileType;
import com.pridedor.folio.model.export.CsvExport;
import com.pridedor.folio.model.export.DataExport;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.ExportRow;
import com.pridedor.folio.web.rest.folio.ExportRowComparators;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractExporterService extends AbstractResultService implements FolioExporter {

  /**
   * getHeaderNames and toDataRow must return modifiable lists, because custom-field names and
   * values are appended to them. A null customFieldNames map gives only the subclass's columns.
   */
  protected DataExport exportToCsv(FolioUser user, Map<String, Long> customFieldNames, List<ExportRow> toExportData,
      boolean canSeeSensibleData) {
    List<String[]> data = Lists.newArrayList();
    List<String> header = getHeaderNames(user);

    if (customFieldNames != null) {
      header.addAll(customFieldNames.keySet());
    }

    data.add(header.toArray(new String[header.size()]));

    // The caller's list is sorted in place.
    for (ExportRow row : sort(toExportData)) {
      List<String> dataRow = toDataRow(row, canSeeSensibleData);

      if (customFieldNames != null) {
        for (Long id : customFieldNames.values()) {
          dataRow.add(getCustomFieldValue(row, id));
        }
      }
      data.add(dataRow.toArray(new String[dataRow.size()]));
    }
    return new CsvExport(data);

  }

  protected List<ExportRow> sort(List<ExportRow> exportRows) {
    Collections.sort(exportRows, ExportRowComparators.byCategoryTypeAndName());
    return exportRows;
  }

  protected abstract List<String> toDataRow(ExportRow row, boolean canSeeSensibleData);

  protected abstract List<String> getHeaderNames(FolioUser user);

  /**
   * The TreeMap orders columns alphabetically by name. When two ids share a name, the first id
   * seen in the source map's iteration wins; for example, 7→"Cost" then 3→"Cost" gives "Cost"→7.
   */
  protected Map<String, Long> getCustomFieldColumns(Map<Long, String> customFieldNames) {
    Map<String, Long> customFieldColumn = Maps.newTreeMap();
    customFieldNames.forEach((id, name) -> {
      // keep the first id seen for each name instead of overwriting it
      if (!customFieldColumn.containsKey(name)) {
        customFieldColumn.put(name, id);
      }
    });
    return customFieldColumn;
  }

  /**
   * Returns "" when the row has no values, no entry matches the id, or the matching value is null
   * or blank; ids are compared with equals, so the Long values must be equal but need not be the
   * same object.
   */
  protected String getCustomFieldValue(ExportRow row, Long id) {
    if (row.getCustomFieldValues() == null)
      return "";

    for (CustomFieldEntry customFieldEntry : row.getCustomFieldValues()) {
      if (customFieldEntry.id.equals(id)) {
        return customFieldEntry.value != null && !StringUtils.isBlank(customFieldEntry.value.value)
            ? customFieldEntry.value.value : "";
      }
    }
    return "";
  }

  protected ServiceOutcomeImpl<DataExport> unsupportedExportFormatError(FileType format) {
    // The format's string form is included in the message.
    return ServiceOutcomeImpl.error("Unsupported export format: " + format);
  }

  protected ServiceOutcomeImpl<DataExport> unimplementedExportError() {
    return ServiceOutcomeImpl.error("not implemented");
  }
}
