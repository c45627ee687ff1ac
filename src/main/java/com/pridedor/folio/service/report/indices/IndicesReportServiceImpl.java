/*
 * Builds earned-value (EVM) index reports as service outcomes. For a folio, the browse-permission
 * helper wraps a command that checks the EVM requirement, then builds the folio matrix. It takes
 * the revenue or cost expenditure matrix for the first requested type and reads its EVM indices.
 * It samples those indices at the end of each period, cut from the evaluation period at the
 * requested frequency, and adds totals, tolerance and the current baseline. The portfolio overload
 * runs under the access-permission helper and only returns an empty report.
 */
package com.pridedor.folio.service.report.indices;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Baseline;
import com.pridedor.folio.model.expense.BaselineDao;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.GroupingFrequency;
import com.pridedor.folio.model.expense.matrix.EVMMatrix;
import com.pridedor.folio.model.expense.matrix.FolioMatrix;
import com.pridedor.folio.model.indexes.EVMIndices;
import com.pridedor.folio.model.indexes.EVMIndicesList;
import com.pridedor.folio.model.indexes.IndexType;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.report.IndicesReportService;
import com.pridedor.folio.service.budget.BaselineFactory;
import com.pridedor.folio.service.expense.FolioMatrixFactory;
import com.pridedor.folio.service.report.ReportConditions;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.web.rest.folio.BaselineEntry;
import com.pridedor.folio.web.rest.folio.report.indices.IndexEntry;
import com.pridedor.folio.web.rest.folio.report.indices.IndicesEntry;
import com.pridedor.folio.web.rest.folio.report.indices.IndicesParamEntry;
import com.pridedor.folio.web.rest.folio.report.indices.IndicesReportEntry;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IndicesReportServiceImpl extends AbstractResultService implements IndicesReportService {

	@Autowired
	private FolioMatrixFactory matrixFactory;

	@Autowired
	private BaselineDao baselineDao;

	@Autowired
	private BaselineFactory baselineFactory;

	@Override
	public ServiceOutcome<IndicesReportEntry> getReport(final FolioUser user, final Folio folio, final IndicesParamEntry request) {
		// The report is built inside a command handed to the permission helper from
		// AbstractResultService, so every step below runs within that check.
		return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<IndicesReportEntry>>() {
			@Override
			public ServiceOutcome<IndicesReportEntry> execute() throws Exception {
				// The EVM requirement is checked before any matrix is built; on any error the
				// outcome carries those errors with a null value.
				ErrorCollection errorCollection = ReportConditions.requiresEarnedValueManagement(user, folio);
				if (errorCollection.hasAnyErrors()) {
					return ServiceOutcomeImpl.from(errorCollection, null);
				}

				IndicesReportEntry indicesReportEntry = new IndicesReportEntry();
				// The matrix covers the folio from its period up to its end date, narrowed by the
				// request's label.
				FolioMatrix matrix = matrixFactory.buildMatrix(user, folio, folio.getPeriod(), folio.getEndDate(), request.label);

				// Only the first requested type is used, so request.types must hold at least one
				// element or get(0) throws IndexOutOfBoundsException.
				ExpenditureCollectionType expenditureCollectionType = request.types.get(0);
				// The type's revenue flag picks the revenue or the cost side; the cast requires
				// that side to be an EVMMatrix, else a ClassCastException ends the command.
				EVMIndicesList indices = ((EVMMatrix) matrix.getExpenditureMatrix(expenditureCollectionType.isRevenue())).getIndices();

				// One entry is added per period, in the order getPeriods returns them; a frequency
				// it does not handle yields no entries at all.
				for (Period period : getPeriods(request, folio.getEvaluationPeriod())) {
					indicesReportEntry.indicesPerDateEntries.add(buildIndicesEntry(period, indices));
				}

				indicesReportEntry.isBasedOnRevenue = request.types.get(0).isRevenue();
				// The planned total always comes from the cost matrix, even when the report is
				// based on revenue.
				indicesReportEntry.totalPlannedValue = matrix.getCostMatrix().getTotalPlannedCost();
				indicesReportEntry.tolerance = folio.getTolerance();
				indicesReportEntry.baselines = buildBaselineEntries(user, folio, expenditureCollectionType);
				return ServiceOutcomeImpl.ok(indicesReportEntry);
			}
		});
	}

	@Override
	public ServiceOutcome<IndicesReportEntry> getReport(FolioUser user, Portfolio portfolio, final IndicesParamEntry reportParameters) {
		return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<IndicesReportEntry>>() {
			@Override
			public ServiceOutcome<IndicesReportEntry> execute() throws Exception {
				// The portfolio and the report parameters are not read; the caller always gets a
				// blank IndicesReportEntry.
				return ServiceOutcomeImpl.ok(new IndicesReportEntry());
			}
		});
	}

	/**
	 * Indices are looked up at the period's end date, so each row shows the values as of the last
	 * day of its period.
	 */
	private IndicesEntry buildIndicesEntry(Period period, EVMIndicesList indices) {
		EVMIndices indicesFor = indices.getIndicesFor(period.end());
		return new IndicesEntry(period.end(), indicesFor.getActualCost(), indicesFor.getEarnedValue(),
				indicesFor.getPlannedValue(), indicesFor.getEarnedSchedule(), indicesFor.getActualTime(), indicesFor.getPlannedDuration(), getIndexEntries(indicesFor));
	}

	private List<IndexEntry> getIndexEntries(EVMIndices indicesFor) {
		List<IndexEntry> indexEntries = Lists.newArrayList();
		// One IndexEntry per key of the index map, in that map's key iteration order.
		for (IndexType indexType : indicesFor.getIndexMap().keySet()) {
			indexEntries.add(new IndexEntry(indicesFor.getEVMIndex(indexType)));
		}
		return indexEntries;
	}

	private List<Period> getPeriods(final IndicesParamEntry request, final Period evaluationPeriod) {
		List<Period> periods = Lists.newArrayList();
		// Frequencies are compared by identity, and only WEEKLY, WEEKLY2, WEEKLY4 and MONTHLY
		// produce periods; any other value, including null, returns the empty list. For example,
		// WEEKLY2 splits the evaluation period into two-week slices.
		if (request.frequency == GroupingFrequency.WEEKLY) {
			periods = evaluationPeriod.getPeriods(Period.WEEK);
		}
		if (request.frequency == GroupingFrequency.WEEKLY2) {
			periods = evaluationPeriod.getPeriods(Period.TWO_WEEKS);
		}
		if (request.frequency == GroupingFrequency.WEEKLY4) {
			periods = evaluationPeriod.getPeriods(Period.FOUR_WEEKS);
		}
		if (request.frequency == GroupingFrequency.MONTHLY) {
			periods = evaluationPeriod.getMonthlyPeriods();
		}
		return periods;
	}

	private List<BaselineEntry> buildBaselineEntries(FolioUser user, Folio folio, ExpenditureCollectionType type) {
		// A revenue-based report uses the current PLANNED baseline and a cost-based one the
		// current BUDGET baseline; when none exists, getOrNull passes null to the factory.
		Maybe<Baseline> baseline = baselineDao.getCurrentBaseline(folio.getId(), type.isRevenue()?ExpenditureCollectionType.PLANNED:ExpenditureCollectionType.BUDGET);
		return baselineFactory.buildBaselineEntriesFrom(user, folio, baseline.getOrNull());
	}

}
