/*
 * Excel export contract for earned value reports, binding the generic exporter to the earned value
 * parameter and report entry types.
 */
package com.pridedor.folio.service.report.earnedvalue;

import com.pridedor.folio.service.report.ExcelReportExporter;
import com.pridedor.folio.web.rest.folio.report.earnedvalue.EarnedValueReportEntry;
import com.pridedor.folio.web.rest.folio.report.earnedvalue.EarnedValueReportParametersEntry;

public interface EarnedValueReportExcelExporter extends ExcelReportExporter<EarnedValueReportParametersEntry, EarnedValueReportEntry> {
}
