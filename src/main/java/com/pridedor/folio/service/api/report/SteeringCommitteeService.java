/*
 * Binds ReportService to steering committee parameters and to a report base entry from the
 * overview package, with no further methods.
 */
package com.pridedor.folio.service.api.report;

import com.pridedor.folio.web.rest.folio.overview.SteeringCommitteeReportBaseEntry;
import com.pridedor.folio.web.rest.folio.report.steeringcommittee.SteeringCommitteeParamEntry;

public interface SteeringCommitteeService
	extends ReportService<SteeringCommitteeParamEntry, SteeringCommitteeReportBaseEntry> {
}
