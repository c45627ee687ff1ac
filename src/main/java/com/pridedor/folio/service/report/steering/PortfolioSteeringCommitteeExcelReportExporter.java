/*
 * Binds ExcelReportExporter to SteeringCommitteeParamEntry input and
 * SteeringCommitteeReportBaseEntry output, and adds no members of its own.
 */
package com.pridedor.folio.service.report.steering;

import com.pridedor.folio.service.report.ExcelReportExporter;
import com.pridedor.folio.web.rest.folio.overview.SteeringCommitteeReportBaseEntry;
import com.pridedor.folio.web.rest.folio.report.steeringcommittee.SteeringCommitteeParamEntry;

public interface PortfolioSteeringCommitteeExcelReportExporter extends
        ExcelReportExporter<SteeringCommitteeParamEntry, SteeringCommitteeReportBaseEntry> {
    
}
