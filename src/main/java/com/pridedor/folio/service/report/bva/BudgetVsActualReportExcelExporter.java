/*
 * Binds the generic Excel report exporter contract to budget-vs-actual parameters and report data,
 * so implementations can be injected by this type.
 */
package com.pridedor.folio.service.report.bva;

import com.pridedor.folio.service.report.ExcelReportExporter;
import com.pridedor.folio.web.rest.folio.report.bva.BudgetVsActualReportParamEntry;
import com.pridedor.folio.web.rest.folio.report.bva.BvaReportEntry;

public interface BudgetVsActualReportExcelExporter extends ExcelReportExporter<BudgetVsActualReportParamEntry, BvaReportEntry> {
}
