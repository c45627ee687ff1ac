/*
 * Ties the shared Excel exporter contract to the workload report's parameter and result types, so
 * this exporter can be injected by that type.
 */
package com.pridedor.folio.service.report.workload;

import com.pridedor.folio.service.report.ExcelReportExporter;
import com.pridedor.folio.web.rest.folio.report.workload.WorkloadParameterEntry;
import com.pridedor.folio.web.rest.folio.report.workload.WorkloadReportEntry;

public interface WorkloadReportExcelExporter extends ExcelReportExporter<WorkloadParameterEntry, WorkloadReportEntry> {
}
