/*
 * Turns allocation rows into CSV text for planner exporters. Subclasses supply the header names
 * for a user and the cells for each row. This class orders the rows with
 * AllocationExportRowSorter, joins cells with commas and lines with newlines, and builds a
 * localized error outcome for unsupported formats.
 */
package com.pridedor.jira.plan.core.export;

import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.attachment.FileType;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.TempoUser;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractPlannerExporterService implements PlannerExporter {

  @Autowired
  private I18nResources i18nResources;

  private String valueDelimiter = ",";
  private String newLineDelimiter = "\n";

  /**
   * The header is always the first line and no trailing newline is added. A null or empty row list
   * yields only the header, because the sorter returns an empty list for null input.
   */
  protected String exportToCsv(TempoUser user, List<AllocationExportRow> toExportData, boolean canSeeSensibleData) {
    List<String> dataLines = Lists.newArrayList();
    List<String> header = getHeaderNames(user);

    dataLines.add(StringUtils.join(header, valueDelimiter));

    AllocationExportRowSorter sorter = new AllocationExportRowSorter();
    List<AllocationExportRow> sortedList = sorter.sortExportRowList(toExportData);
    for (AllocationExportRow row : sortedList) {
      List<String> dataLinesRow = toDataRow(row, canSeeSensibleData);
      dataLines.add(StringUtils.join(dataLinesRow, valueDelimiter));
    }

    return StringUtils.join(dataLines, newLineDelimiter);
  }

  protected abstract List<String> toDataRow(AllocationExportRow row, boolean canSeeSensibleData);

  protected abstract List<String> getHeaderNames(TempoUser user);

  protected ServiceOutcomeImpl<String> unsupportedExportFormatError(FileType format) {
    return ServiceOutcomeImpl.error(i18nResources.getText("tempo-planning-api.export.error.unsupported.format",
        new Object[0]) + ": " + format);
  }
}
