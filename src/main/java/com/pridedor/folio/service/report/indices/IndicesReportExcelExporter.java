/*
 * Excel exporter contract fixed to indices report parameters and data, adding no members beyond
 * the generic exporter.
 */
package com.pridedor.folio.service.report.indices;

import com.pridedor.folio.service.report.ExcelReportExporter;
import com.pridedor.folio.web.rest.folio.report.indices.IndicesParamEntry;
import com.pridedor.folio.web.rest.folio.report.indices.IndicesReportEntry;

public interface IndicesReportExcelExporter extends ExcelReportExporter<IndicesParamEntry, IndicesReportEntry> {
}
