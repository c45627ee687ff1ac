/*
 * Builds budget-versus-actual report entries for a single folio or for a portfolio. Each getReport
 * runs inside a permission-checking command from the base class. It restricts planned and actual
 * payments for costs or revenue to the selected period, decides whether sensitive data may be
 * shown, and passes everything to the report factory. The gadget variants first look up the
 * expenditure types visible to the user for the requested collection types across every category.
 * They write the team role ids and expense type names into the params, then delegate to the
 * matching getReport.
 */
package com.pridedor.folio.service.report.bva;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolioStatus;
import com.pridedor.folio.model.expense.CategorySelection;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.ExpenditureSelection;
import com.pridedor.folio.model.expense.Payments;
import com.pridedor.folio.model.expense.matrix.ExpenditureMatrix;
import com.pridedor.folio.model.expense.matrix.FolioMatrix;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.ExpenseService;
import com.pridedor.folio.service.api.report.BudgetVsActualReportService;
import com.pridedor.folio.service.report.AbstractReportService;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.web.rest.folio.ExpenditureTypesEntry;
import com.pridedor.folio.web.rest.folio.report.bva.BudgetVsActualReportGadgetParamEntry;
import com.pridedor.folio.web.rest.folio.report.bva.BudgetVsActualReportParamEntry;
import com.pridedor.folio.web.rest.folio.report.bva.BvaReportEntry;
import com.pridedor.platform.api.service.ServiceException;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BudgetVsActualReportServiceImpl extends AbstractReportService implements BudgetVsActualReportService {

    @Autowired
    private BudgetVsActualReportFactory budgetVsActualReportFactory;
    
    @Autowired
    private ExpenseService expenseService; 
    
    @Override
    public ServiceOutcome<BvaReportEntry> getReport(FolioUser user, Folio folio, BudgetVsActualReportParamEntry params) {
        // The body runs only if the base class's browse-permission check on the folio lets it
        // through, and the wrapper's outcome is what callers receive.
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<BvaReportEntry>>() {
            @Override
            public ServiceOutcome<BvaReportEntry> execute() {
                FolioMatrix folioMatrix = getFolioExpenditureMatrix(user, folio, params);

                // params.isRevenue() picks the revenue matrix or the cost matrix, so one flow
                // serves both kinds of report.
                ExpenditureMatrix matrix = folioMatrix.getExpenditureMatrix(params.isRevenue());
                Period selectedPeriod = params.getSelectedPeriod(folio, datePickerHelper);
                // Planned and actual payments are clipped to the same period, so the factory
                // compares figures over one window.
                Payments selectedActualPayments = new Payments(matrix.getAllActualPayments(), selectedPeriod);
                Payments selectedPlannedPayments = new Payments(matrix.getPlannedPayments(), selectedPeriod);
                // Visibility is judged for the actual collection type only, together with the
                // caller's hideSensibleData flag.
                boolean canSeeSensibleData = canSeeSensibleData(user, folio, ExpenditureCollectionType.ACTUAL,
                        params.hideSensibleData);
                return ServiceOutcomeImpl.ok(budgetVsActualReportFactory.buildBvaReportEntry(user, folio, params,
                        selectedPlannedPayments, selectedActualPayments, canSeeSensibleData, getTeamRoles(user)));
            }
        });
    }

    @Override
    public ServiceOutcome<BvaReportEntry> getReport(FolioUser user, Portfolio portfolio, BudgetVsActualReportParamEntry params) {
        // Unlike the folio variant, this wrapper checks only general folio access for the user,
        // and the portfolio is used only by the calls inside.
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<BvaReportEntry>>() {
            @Override
            public ServiceOutcome<BvaReportEntry> execute() {
                boolean canSeeSensibleData = canSeeSensibleData(user, portfolio, ExpenditureCollectionType.ACTUAL,
                        params.hideSensibleData);
                Period selectedPeriod = params.getSelectedPeriod(portfolio, datePickerHelper);
                // Payments are read from the portfolio status after it has been filtered by
                // params, and getCostsOrRevenue decides which side is read.
                IFolioStatus filteredPortfolioStatus = getPortfolioStatus(user, portfolio, params);
                Payments actual = new Payments(
                        filteredPortfolioStatus.getActualPayments(params.getCostsOrRevenue()),
                        selectedPeriod);
                Payments planned = new Payments(
                        filteredPortfolioStatus.getPlannedPayments(params.getCostsOrRevenue()),
                        selectedPeriod);
                return ServiceOutcomeImpl.ok(
                        budgetVsActualReportFactory.buildBvaReportEntry(user, portfolio, params,
                                planned, actual, canSeeSensibleData,
                                getTeamRoles(user)));
            }
        });
    }

    @Override
    public ServiceOutcome<BvaReportEntry> getGadgetReport(FolioUser user, Folio folio, BudgetVsActualReportGadgetParamEntry params) {
        // Every category is requested, but only the collection types the gadget asked for, so the
        // role and type lists below reflect exactly those types.
        ServiceOutcome<ExpenditureTypesEntry> expenditureTypesEntryResults = 
                expenseService.getExpenditureTypesByCategories(
                        user, 
                        folio, 
                        ExpenditureSelection.expenditures().withCollectionTypeIn(params.types).withCategoryIn(CategorySelection.values()));
        // A failed lookup throws here, so the report is never built with unset roles or expense
        // types.
        ServiceException.check(expenditureTypesEntryResults);
        // This overwrites any roles and expense types already in params, because the same mutated
        // object is then used as the report parameters.
        params.roles = getRolesFrom(expenditureTypesEntryResults.get());
        params.expenseTypes = getExpenseTypesFrom(expenditureTypesEntryResults.get());
        
        // Gadget params are passed where report params are expected, so the gadget params type
        // must extend the report params type.
        return getReport(user, folio, params);
    }

    @Override
    public ServiceOutcome<BvaReportEntry> getGadgetReport(FolioUser user, Portfolio portfolio, BudgetVsActualReportGadgetParamEntry params) {
        ServiceOutcome<ExpenditureTypesEntry> expenditureTypesEntryResults = 
                expenseService.getExpenditureTypesByCategories(
                        user, 
                        portfolio, 
                        ExpenditureSelection.expenditures().withCollectionTypeIn(params.types).withCategoryIn(CategorySelection.values()));
        ServiceException.check(expenditureTypesEntryResults);
        params.roles = getRolesFrom(expenditureTypesEntryResults.get());
        params.expenseTypes = getExpenseTypesFrom(expenditureTypesEntryResults.get());
        
        return getReport(user, portfolio, params);
    }

    /**
     * Each role entry becomes its team role id, with order and duplicates kept.
     */
    private List<Integer> getRolesFrom(ExpenditureTypesEntry entry) {
        return entry.roles.stream().map(roleEntry -> roleEntry.teamRoleId).collect(Collectors.toList());
    }
    
    /**
     * Each expense type entry becomes its name, in the entry's order.
     */
    private List<String> getExpenseTypesFrom(ExpenditureTypesEntry entry) {
        return entry.expenseTypes.stream().map(typeEntry -> typeEntry.name).collect(Collectors.toList());
    }
}
