/*
 * Declares the factory that turns lists of Payments into expense report structures: one report
 * entry for a folio and period, sets of report data rows for either a single folio or a portfolio,
 * and a period entry for a single Payments object. Every method takes the user, a budget-viewing
 * permission flag and a team role context, so callers supply them on each call.
 */
package com.pridedor.folio.service.expense;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Payments;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.report.expense.ExpensesReportDataRow;
import com.pridedor.folio.web.rest.folio.report.expense.ExpensesReportEntry;
import com.pridedor.folio.web.rest.folio.report.expense.ReportParamEntry;
import com.pridedor.folio.web.rest.folio.report.expense.ReportPeriodEntry;

import java.util.List;
import java.util.Set;

public interface ExpensesReportFactory {

	/**
	 * Interface fields are implicitly public, static and final. The first two hold keys in the
	 * same "kt." form as the message keys looked up through getText elsewhere in the service.
	 */
	static final String EMPTY_CATEGORY = "kt.expense.type.empty.category";
	static final String EMPTY_REVENUE = "kt.expense.type.empty.revenue";
	static final String EMPTY_TYPE = "";
	
	/**
	 * Takes the IFolio type rather than Folio, together with a Period and report parameters, and
	 * returns a single report entry.
	 */
	ExpensesReportEntry buildEntry(final FolioUser user, final IFolio folio, final ExpenditureCollectionType collectionType, final Period period, 
			final List<Payments> paymentsList, final boolean privilegedBudgetViewPermission, final TempoTeamRoles teamRolesContext, final ReportParamEntry paramEntry); 

	/**
	 * Returns the row set directly for one folio, while the portfolio overload below wraps its set
	 * in a ServiceOutcome.
	 */
	Set<ExpensesReportDataRow> buildExpensesReportData(final FolioUser user, final Folio folio, final ExpenditureCollectionType collectionType,
			final List<Payments> list, final boolean budgetPermission, final TempoTeamRoles teamRolesContext);

	/**
	 * Wrapped in a ServiceOutcome, so the caller must check the outcome before reading the row
	 * set.
	 */
	ServiceOutcome<Set<ExpensesReportDataRow>> buildExpensesReportData(final FolioUser user, final Portfolio portfolio, final ExpenditureCollectionType collectionType,
			final List<Payments> list, final boolean hasPermissionToViewBudgetedHours, final TempoTeamRoles teamRolesContext);

	/**
	 * Builds one period entry from a single Payments object rather than a list.
	 */
	ReportPeriodEntry buildExpensesPeriodEntry(final FolioUser user, final Payments payments, final boolean budgetPermission, final TempoTeamRoles teamRolesContext);
}
