/*
 * Builds expenses reports for either a single folio or a portfolio, in two forms: a full report
 * entry and a set of data rows. Each public method puts its work in a command and hands it to a
 * permission wrapper inherited from the base class. That wrapper is folio-browse for a folio and
 * folio-access for a portfolio. Inside, the command loads the payments for the selected period and
 * decides whether sensitive amounts may be shown. It then passes both to the injected factory
 * together with the user's team roles. Only the first entry of params.types shapes the report, and
 * get(0) throws if that list is empty.
 */
package com.pridedor.folio.service.report.expenses;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Payments;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.report.ExpensesReportService;
import com.pridedor.folio.service.expense.ExpensesReportFactory;
import com.pridedor.folio.service.report.AbstractReportService;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.web.rest.folio.report.expense.ExpensesReportDataRow;
import com.pridedor.folio.web.rest.folio.report.expense.ExpensesReportEntry;
import com.pridedor.folio.web.rest.folio.report.expense.ReportParamEntry;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import static com.atlassian.jira.bc.ServiceOutcomeImpl.ok;
import static com.pridedor.folio.model.expense.ExpenditureCollectionType.getType;

@Service
public class ExpensesReportServiceImpl extends AbstractReportService implements ExpensesReportService {

    public static final String NONE = "none";

    /**
     * Turns the loaded payments into the report entry or the data rows. Every method passes it the
     * first requested type and the visibility flag.
     */
    @Autowired
    private ExpensesReportFactory expensesReportFactory;

    @Override
    public ServiceOutcome<ExpensesReportEntry> getReport(final FolioUser user, final Folio folio, final ReportParamEntry params) {
            // The work is deferred into a command, so the inherited wrapper decides whether it
            // runs for this user and folio. execute may throw, and the wrapper receives that
            // exception.
            return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<ExpensesReportEntry>>() {
                @Override
                public ServiceOutcome<ExpensesReportEntry> execute() throws Exception {
                    final List<Payments> paymentsByPeriod = getSelectedPaymentsByPeriod(user, folio, params);
                // The flag combines the user, the folio, the type derived by getReportType and the
                // caller's hideSensibleData choice. It is computed once and handed to the factory.
                boolean canSeeSensibleData = canSeeSensibleData(user, folio, getReportType(params), params.hideSensibleData);
                    // The selected period is resolved here against the folio using the inherited
                    // date picker helper. params is also passed on whole.
                    return ok(expensesReportFactory.buildEntry(user, folio, params.types.get(0),
                        params.getSelectedPeriod(folio, datePickerHelper),
                        paymentsByPeriod, canSeeSensibleData, getTeamRoles(user), params));
                }
            });
    }

    @Override
    public ServiceOutcome<Set<ExpensesReportDataRow>> getExpensesReportData(final FolioUser user, final Folio folio, final ReportParamEntry params) {
            return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<Set<ExpensesReportDataRow>>>() {
                @Override
                public ServiceOutcome<Set<ExpensesReportDataRow>> execute() throws Exception {
                    final List<Payments> paymentsByPeriod = getSelectedPaymentsByPeriod(user, folio, params);
                boolean canSeeSensibleData = canSeeSensibleData(user, folio, getReportType(params), params.hideSensibleData);
                    // Loads the same payments as getReport, but no period is resolved and params
                    // is not passed. The rows depend only on the first type, the payments, the
                    // visibility flag and team roles.
                    return ok(expensesReportFactory.buildExpensesReportData(user, folio, params.types.get(0),
                        paymentsByPeriod, canSeeSensibleData, getTeamRoles(user)));
                }
            });
    }

    @Override
    public ServiceOutcome<ExpensesReportEntry> getReport(final FolioUser user, final Portfolio portfolio, final ReportParamEntry params) {
        // Unlike the folio overloads, the wrapper here receives only the user, not the portfolio.
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<ExpensesReportEntry>>() {
            @Override
            public ServiceOutcome<ExpensesReportEntry> execute() throws Exception {
                final List<Payments> paymentsByPeriod = getSelectedPaymentsByPeriod(user, portfolio, params);
                boolean canSeeSensibleData = canSeeSensibleData(user, portfolio, getReportType(params), params.hideSensibleData);
                return ok(expensesReportFactory.buildEntry(user, portfolio, params.types.get(0),
                        params.getSelectedPeriod(portfolio, datePickerHelper),
                        paymentsByPeriod, canSeeSensibleData, getTeamRoles(user), params));
            }
        });
    }

    @Override
    public ServiceOutcome<Set<ExpensesReportDataRow>> getExpensesReportData(final FolioUser user, final Portfolio portfolio, final ReportParamEntry params) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Set<ExpensesReportDataRow>>>() {
            @Override
            public ServiceOutcome<Set<ExpensesReportDataRow>> execute() throws Exception {
                final List<Payments> paymentsByPeriod = getSelectedPaymentsByPeriod(user, portfolio, params);
                boolean canSeeSensibleData = canSeeSensibleData(user, portfolio, getReportType(params), params.hideSensibleData);
                return expensesReportFactory.buildExpensesReportData(user, portfolio, params.types.get(0),
                        paymentsByPeriod, canSeeSensibleData, getTeamRoles(user));
            }
        });
    }

    /**
     * Combines the actual-versus-planned choice with whether the first requested type is revenue,
     * and asks getType for the matching collection type.
     */
    private ExpenditureCollectionType getReportType(ReportParamEntry params) {
        return getType(params.isActual(), params.types.get(0).isRevenue());
    }
}
