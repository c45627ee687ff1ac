/*
 * Binds the generic Excel report exporter contract to the profitability report's parameter and
 * result entries.
 */
package com.pridedor.folio.service.report.profitability;

import com.pridedor.folio.service.report.ExcelReportExporter;
import com.pridedor.folio.web.rest.folio.report.profitability.ProfitabilityReportEntry;
import com.pridedor.folio.web.rest.folio.report.profitability.ProfitabilityReportParametersEntry;

public interface ProfitabilityReportExcelExporter extends ExcelReportExporter<ProfitabilityReportParametersEntry, ProfitabilityReportEntry> {

}
