/*
 * Builds forecast reports for a folio or for a portfolio. Each method runs under the inherited
 * folio-browse wrapper and builds an expenditure selection from the request with the baseline DAO.
 * It then asks for a forecast: the budget service for a folio, or the portfolio service by id for
 * a portfolio. On success the forecast is wrapped by the report factory; on failure the error
 * collection is passed on instead.
 */
package com.pridedor.folio.service.report.forecast;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.BaselineDao;
import com.pridedor.folio.model.expense.ExpenditureSelection;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.BudgetService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.service.api.report.ForecastReportService;
import com.pridedor.folio.service.report.AbstractReportService;
import com.pridedor.folio.web.rest.folio.forecast.ForecastEntry;
import com.pridedor.folio.web.rest.folio.report.forecast.ForecastReportEntry;
import com.pridedor.folio.web.rest.folio.report.forecast.ForecastReportParametersEntry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import static com.atlassian.jira.bc.ServiceOutcomeImpl.ok;

@Service
public class ForecastReportServiceImpl extends AbstractReportService implements ForecastReportService {

	@Autowired
	private BudgetService budgetService;
	@Autowired
	private PortfolioService portfolioService;
	@Autowired
	private BaselineDao baseLineDao;
	@Autowired
	private ForecastReportFactory forecastReportFactory;

	@Override
	public ServiceOutcome<ForecastReportEntry> getReport(FolioUser user, Folio folio, ForecastReportParametersEntry request) {
		return doWithUserWithFolioBrowsePermission(user, folio, () -> {
			// The selection is derived from the request for this user and folio before the
			// forecast is requested, and it is passed to the forecast call unchanged.
			ExpenditureSelection selection = request.getSelection(user, folio, baseLineDao);

			ServiceOutcome<ForecastEntry> result = budgetService.getForecast(user, folio, request.getCostsOrRevenue(), selection);
			if (result.isValid()) {
				// The cost-or-revenue value is the same one used to fetch the forecast, so the
				// entry's tag matches the data it carries.
				ForecastReportEntry entry = forecastReportFactory.create(request.getCostsOrRevenue(), result.get());
				return ok(entry);
			} else {
				// An invalid outcome is returned with its errors and a null value, and the factory
				// is not called.
				return ServiceOutcomeImpl.from(result.getErrorCollection(), null);
			}
		});
	}

	@Override
	public ServiceOutcome<ForecastReportEntry> getReport(FolioUser user, Portfolio portfolio, ForecastReportParametersEntry request) {
		return doWithUserWithFolioBrowsePermission(user, portfolio, () -> {
			ExpenditureSelection selection = request.getSelection(user, portfolio, baseLineDao);

			// The portfolio forecast is fetched by portfolio id through the portfolio service
			// rather than the budget service.
			ServiceOutcome<ForecastEntry> result = portfolioService.getForecast(user, portfolio.getId(), request.getCostsOrRevenue(), selection);
			if (result.isValid()) {
				ForecastReportEntry entry = forecastReportFactory.create(request.getCostsOrRevenue(), result.get());
				return ok(entry);
			} else {
				return ServiceOutcomeImpl.from(result.getErrorCollection(), null);
			}
		});
	}
}
