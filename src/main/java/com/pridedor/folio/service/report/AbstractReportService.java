/*
 * Shared base for report services: it decides whether a user may see cost-rate data and fetches
 * the payments a report shows, split into periods. Both payment paths read the selected period and
 * the expenditure selection from the request parameters. They then build either a portfolio status
 * or a folio matrix through the matrix factory, take the payments of the first requested type, and
 * break them down with a splitter made for the requested frequency.
 */
package com.pridedor.folio.service.report;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.BaselineDao;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.ExpenditureSelection;
import com.pridedor.folio.model.expense.GroupingFrequencyPeriodSplitterFactory;
import com.pridedor.folio.model.expense.Payments;
import com.pridedor.folio.model.expense.PositionDao;
import com.pridedor.folio.model.expense.matrix.ExpenditureMatrix;
import com.pridedor.folio.model.expense.matrix.FolioMatrix;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.portfolio.PortfolioStatus;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.expense.FolioMatrixFactory;
import com.pridedor.folio.web.rest.folio.report.expense.ReportParamEntry;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractReportService extends AbstractResultService {

	@Autowired
	protected PositionDao positionDao;

	@Autowired
	protected BaselineDao baselineDao;

	@Autowired
	protected FolioMatrixFactory matrixFactory;

	@Autowired
	protected GroupingFrequencyPeriodSplitterFactory groupingFrequencyPeriodSplitterFactory;

	/**
	 * True only when the caller has not asked to hide sensitive data and the user may see cost
	 * rates for this folio and type; hideSensibleData set to true always yields false.
	 */
	protected boolean canSeeSensibleData(FolioUser user, Folio folio, ExpenditureCollectionType type, boolean hideSensibleData) {
		return !hideSensibleData && user.canSeeCostRates(folio, type);
	}

	/**
	 * A portfolio passes only if every folio from expand(false) passes the single-folio check; the
	 * first failing folio returns false at once, and a portfolio that expands to no folios returns
	 * true.
	 */
	protected boolean canSeeSensibleData(FolioUser user, Portfolio portfolio, ExpenditureCollectionType type, boolean hideSensibleData) {
		for (Folio folio : portfolio.expand(false)) {
			if (!canSeeSensibleData(user, folio, type, hideSensibleData)) {
				return false;
			}
		}
		return true;
	}

	protected List<Payments> getSelectedPaymentsByPeriod(FolioUser user, Portfolio portfolio, ReportParamEntry params) {
		Period period = params.getSelectedPeriod(portfolio, datePickerHelper);
		PortfolioStatus portfolioStatus = getPortfolioStatus(user, portfolio, params);
		// params.types must hold at least one entry, since only the first type is read; the
		// frequency decides how the payments are grouped into periods.
		return portfolioStatus.getAllPayments(params.types.get(0), period).brokenDownBy(groupingFrequencyPeriodSplitterFactory.create(params.frequency));
	}

	protected List<Payments> getSelectedPaymentsByPeriod(FolioUser user, Folio folio, ReportParamEntry params) {
		FolioMatrix folioMatrix = getFolioExpenditureMatrix(user, folio, params);

		ExpenditureCollectionType expenditureCollectionType = params.types.get(0);
		// isRevenue() of the chosen type selects which of the folio's expenditure matrices the
		// payments come from.
		ExpenditureMatrix matrix = folioMatrix.getExpenditureMatrix(expenditureCollectionType.isRevenue());
		Payments selectedPayments = matrix.getAllPayments(expenditureCollectionType);

		return selectedPayments.brokenDownBy(groupingFrequencyPeriodSplitterFactory.create(params.frequency));
	}

	protected PortfolioStatus getPortfolioStatus(FolioUser user, Portfolio portfolio, ReportParamEntry params) {
		ExpenditureSelection selection = params.getSelection(user, portfolio, baselineDao);
		Period period = params.getSelectedPeriod(portfolio, datePickerHelper);
		return matrixFactory.getPortfolioStatusWithoutDuplicates(user, portfolio, period, period.end(), selection);
	}

	protected FolioMatrix getFolioExpenditureMatrix(FolioUser user, Folio folio, ReportParamEntry params) {
		Period selectedPeriod = params.getSelectedPeriod(folio, datePickerHelper);
		ExpenditureSelection expenditureSelection = params.getSelection(user, folio, baselineDao);
		return matrixFactory.buildMatrixForSelection(user, folio, selectedPeriod, selectedPeriod.end(), expenditureSelection);
	}
}
