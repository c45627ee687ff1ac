/*
 * Marker interface that binds ExcelReportExporter to steering committee parameters and report
 * data, adding no methods of its own.
 */
package com.pridedor.folio.service.report.steering;

import com.pridedor.folio.service.report.ExcelReportExporter;
import com.pridedor.folio.web.rest.folio.overview.SteeringCommitteeReportBaseEntry;
import com.pridedor.folio.web.rest.folio.report.steeringcommittee.SteeringCommitteeParamEntry;

public interface SteeringCommitteeExcelReportExporter extends ExcelReportExporter<SteeringCommitteeParamEntry, SteeringCommitteeReportBaseEntry> {

}
