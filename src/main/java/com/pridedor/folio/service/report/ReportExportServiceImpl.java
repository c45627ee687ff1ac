/*
 * Exports a named report for a folio or a portfolio by dispatching to one of the injected
 * ReportExporter beans. Each call runs inside a permission wrapper: browse permission on the folio
 * for a folio, folio access for a portfolio. It then validates the name and format and looks the
 * exporter up by name. It also works out whether the user may see cost data for actual
 * expenditures, and wraps the exporter's DataExport in a successful outcome. The name-to-exporter
 * map is filled once in afterPropertiesSet, which must run before any export.
 */
package com.pridedor.folio.service.report;

import static com.atlassian.jira.util.ErrorCollection.Reason.SERVER_ERROR;
import static com.pridedor.folio.service.ErrorCollectionUtils.anErrorMessage;
import static com.pridedor.folio.service.ErrorCollectionUtils.noErrors;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.attachment.FileType;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.export.DataExport;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.report.ReportExportService;
import com.pridedor.folio.util.CommandWithReturn;

import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;

@Service
public class ReportExportServiceImpl extends AbstractReportService implements ReportExportService, InitializingBean {

	@Resource
	private ReportExporter expensesReportExporter;

	@Resource
	private ReportExporter budgetVsActualReportExporter;

	@Resource
	private ReportExporter indicesReportExporter;

	@Resource
	private ReportExporter earnedValueReportExporter;

	@Resource
	private ReportExporter workloadReportExporter;

	@Resource
	private ReportExporter steeringCommitteeReportExporter;

	@Resource
	private ReportExporter portfolioSteeringCommitteeReportExporter;

	@Resource
	private ReportExporter issueCostReportExporter;

	@Resource
	private ReportExporter profitabilityReportExporter;

	/**
	 * Keyed by the short report names requests pass, such as "bva" or "issues_cost"; while empty,
	 * every request fails validation as an unknown report.
	 */
	private Map<String, ReportExporter> exporters = Maps.newHashMap();

	@Override
	public ServiceOutcome<DataExport> exportReport(FolioUser user, Folio folio, String reportName, String reportFormat, String reportParameters) {

		return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<DataExport>>() {

			@Override
			public ServiceOutcome<DataExport> execute() throws Exception {

				// Validation failures come back as an outcome carrying the errors and no value,
				// not as an exception.
				ErrorCollection validationResult = validate(reportName, reportFormat);
				if (validationResult.hasAnyErrors()) {
					return ServiceOutcomeImpl.from(validationResult, null);
				}

				// Validation has already confirmed the name is a key of the map, so this lookup
				// finds an entry.
				ReportExporter reportExporter = exporters.get(reportName);

				// Hiding is never requested here, so the flag depends only on whether the user may
				// see cost rates for actual expenditures in this folio.
				boolean canSeeSensibleData = canSeeSensibleData(user, folio, ExpenditureCollectionType.ACTUAL, false);

				return ServiceOutcomeImpl.ok(reportExporter.export(user, folio, reportParameters, FileType.from(reportFormat), canSeeSensibleData, getTeamRoles(user)));
			}

		});
	}

	@Override
	public ServiceOutcome<DataExport> exportReport(FolioUser user, Portfolio portfolio, String reportName, String reportFormat, String reportParameters) {

		return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<DataExport>>() {

			@Override
			public ServiceOutcome<DataExport> execute() throws Exception {

				ErrorCollection validationResult = validate(reportName, reportFormat);
				if (validationResult.hasAnyErrors()) {
					return ServiceOutcomeImpl.from(validationResult, null);
				}

				ReportExporter reportExporter = exporters.get(reportName);

				// For a portfolio the flag is true only if the user may see actual cost rates in
				// every folio it expands to.
				boolean canSeeSensibleData = canSeeSensibleData(user, portfolio, ExpenditureCollectionType.ACTUAL, false);

				return ServiceOutcomeImpl.ok(reportExporter.export(user, portfolio, reportParameters, FileType.from(reportFormat), canSeeSensibleData, getTeamRoles(user)));
			}

		});
	}

	/**
	 * Checks run in order and only the first failure is returned: blank name, unknown name, then
	 * blank format. The format is only required to be non-blank here, and every error uses the
	 * SERVER_ERROR reason.
	 */
	private ErrorCollection validate(String reportName, String reportFormat) {
		if (StringUtils.isBlank(reportName)) {
			return anErrorMessage("Report name must not be empty", SERVER_ERROR);
		}
		if (!exporters.containsKey(reportName)) {
			return anErrorMessage("Report " + reportName + " does not exist", SERVER_ERROR);
		}
		if (StringUtils.isBlank(reportFormat)) {
			return anErrorMessage("Report format must not be empty", SERVER_ERROR);
		}

		return noErrors();
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		exporters.put("expenses", expensesReportExporter);
		exporters.put("bva", budgetVsActualReportExporter);
		exporters.put("indices", indicesReportExporter);
		exporters.put("earnedvalue", earnedValueReportExporter);
		exporters.put("workload", workloadReportExporter);
		exporters.put("steering", steeringCommitteeReportExporter);
		exporters.put("portfolio_steering", portfolioSteeringCommitteeReportExporter);
		exporters.put("profitability", profitabilityReportExporter);
		exporters.put("issues_cost", issueCostReportExporter);
	}

}
