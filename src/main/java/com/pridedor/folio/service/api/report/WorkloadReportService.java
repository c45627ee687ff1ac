/*
 * A workload report service that adds role and member lookups, each offered for a folio and for a
 * portfolio, beside the inherited getReport.
 */
package com.pridedor.folio.service.api.report;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.report.workload.MemberSelectionEntry;
import com.pridedor.folio.web.rest.folio.report.workload.RoleSelectionEntry;
import com.pridedor.folio.web.rest.folio.report.workload.WorkloadParameterEntry;
import com.pridedor.folio.web.rest.folio.report.workload.WorkloadReportEntry;

import java.util.List;

public interface WorkloadReportService
	extends ReportService<WorkloadParameterEntry, WorkloadReportEntry> {

	ServiceOutcome<RoleSelectionEntry> getRoles(FolioUser user, Folio folio);

	/**
	 * Takes a list of Integer position ids to narrow the member selection; the portfolio overload
	 * below takes the same list.
	 */
	ServiceOutcome<MemberSelectionEntry> getMembers(
		FolioUser user, Folio folio, List<Integer> positionIds
	);

	ServiceOutcome<RoleSelectionEntry> getRoles(
		FolioUser folioUser, Portfolio portfolio
	);

	ServiceOutcome<MemberSelectionEntry> getMembers(
		FolioUser folioUser, Portfolio portfolio, List<Integer> positionIds
	);
}
