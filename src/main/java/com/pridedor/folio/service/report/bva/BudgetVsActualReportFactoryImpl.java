/*
 * Builds the budget-vs-actual report model from two payment sets. buildBvaReportEntry fills the
 * report-wide fields: baselines, folio name, date range and revenue flags. It then asks
 * buildExpenseReportTypeEntries for one entry per selected role and one per selected expense type.
 * Each entry narrows the planned and actual payments to its role or type.
 * buildBvaExpenditureCollectionTypeEntry wraps each subset in a period entry from the expenses
 * report factory, and the Excel exporter later reads those periods' categories.
 */
package com.pridedor.folio.service.report.bva;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.expense.Payments;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.expense.ExpensesReportFactory;
import com.pridedor.folio.service.expense.IdHelper;
import com.pridedor.folio.service.formatting.AmountFormatFactory;
import com.pridedor.folio.service.i18n.labels.CommonI18nHelper;
import com.pridedor.folio.service.report.AbstractReportFactory;
import com.pridedor.folio.web.rest.folio.report.bva.BudgetVsActualReportParamEntry;
import com.pridedor.folio.web.rest.folio.report.bva.BvaReportEntry;
import com.pridedor.folio.web.rest.folio.report.bva.BvaReportExpenditureCollectionEntry;
import com.pridedor.folio.web.rest.folio.report.bva.BvaReportTypeEntry;
import com.pridedor.team.api.role.TeamRole;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BudgetVsActualReportFactoryImpl extends AbstractReportFactory implements BudgetVsActualReportFactory {

    /**
     * Turns an expense type name into the key of its type entry.
     */
    @Autowired
    private IdHelper idHelper;

    @Autowired
    private ExpensesReportFactory expensesReportFactory;

    /**
     * Resolves the selected period and formats its start and end dates as report strings.
     */
    @Autowired
    private DateFormattingService datePickerHelper;

    /**
     * Provides the user's amount format to the labels helper.
     */
    @Autowired
    private AmountFormatFactory amountFormatFactory;

    @Override
    public BvaReportEntry buildBvaReportEntry(FolioUser user, IFolio folio, BudgetVsActualReportParamEntry reportParameters,
                                              Payments plannedPayments, Payments actualPayments,
                                              boolean canSeeSensitiveData, TempoTeamRoles roles) {

        // This derived flag is stored on the report as canSeeSensibleData only; the type entries
        // below receive the raw canSeeSensitiveData argument.
        boolean canSeeActualData = reportParameters.canSeeActualData(canSeeSensitiveData);

        // One labels helper is shared by the report entry and by every type entry built below.
        CommonI18nHelper labels = new CommonI18nHelper(user, folio, amountFormatFactory.createAmountFormat(user));

        Period selectedPeriod = reportParameters.getSelectedPeriod(folio, datePickerHelper);

        // Both sets are sorted before any per-role or per-type subset is taken from them.
        plannedPayments.sort();
        actualPayments.sort();

        BvaReportEntry bvaReportEntry = new BvaReportEntry(labels);
        bvaReportEntry.baselines = createBaseLineEntries(user, folio, reportParameters);
        bvaReportEntry.folioName = folio.getName();
        // from and to are the formatted bounds of the period chosen in the parameters.
        bvaReportEntry.from = datePickerHelper.parseDateToString(selectedPeriod.start());
        bvaReportEntry.to = datePickerHelper.parseDateToString(selectedPeriod.end());
        bvaReportEntry.isRevenue = reportParameters.isRevenue();
        bvaReportEntry.canSeeSensibleData = canSeeActualData;
        // warnOnPositive mirrors isRevenue, since both come from the same parameter.
        bvaReportEntry.warnOnPositive = reportParameters.isRevenue();


        // Type entries come from the parameters' expense types and role ids; the caller's roles
        // are used to resolve each id.
        bvaReportEntry.addReportTypeEntries(buildExpenseReportTypeEntries(user, reportParameters.expenseTypes,
                reportParameters.roles, plannedPayments, actualPayments, labels, canSeeSensitiveData, roles));

        return bvaReportEntry;
    }

    /**
     * Returns role entries first, then expense-type entries, each in the order of its input list;
     * this order becomes the row order of the Excel sheet. Empty inputs give an empty list.
     */
    private List<BvaReportTypeEntry> buildExpenseReportTypeEntries(FolioUser user, List<String> expenseTypes, List<Integer> roleIds,
                                                                   Payments plannedPayments, Payments actualPayments, CommonI18nHelper labels,
                                                                   boolean canSeeSensibleData, TempoTeamRoles roles) {

        List<BvaReportTypeEntry> typeEntries = Lists.newArrayList();

        for (Integer roleId : roleIds) {
            // Each id is resolved to a TeamRole through the caller's roles before its entry is
            // built.
            typeEntries.add(buildReportPositionRoleEntry(user, plannedPayments, actualPayments, labels, canSeeSensibleData, roles, roles.getTeamRole(roleId)));
        }

        for (String expenditureType : expenseTypes) {
            typeEntries.add(buildReportTypeEntry(user, plannedPayments, actualPayments, labels, canSeeSensibleData, roles, expenditureType));
        }

        return typeEntries;
    }

    /**
     * Builds the entry for one expense type: planned payments become the budget side and actual
     * payments become the actual side.
     */
    private BvaReportTypeEntry buildReportTypeEntry(FolioUser user, Payments plannedPayments, Payments actualPayments, CommonI18nHelper labels,
                                                    boolean canSeeSensibleData, TempoTeamRoles roles, String expenditureType) {

        Payments plannedPaymentsOfExpenditureType = plannedPayments.ofExpenseType(expenditureType);
        Payments actualPaymentsOfExpenditureType = actualPayments.ofExpenseType(expenditureType);

        BvaReportTypeEntry bvaReportTypeEntry = new BvaReportTypeEntry(labels);
        bvaReportTypeEntry.type = expenditureType;
        // The key is generated from the type name; role entries use the role id instead.
        bvaReportTypeEntry.key = idHelper.generateIdFromName(expenditureType, false);
        bvaReportTypeEntry.isRoleEntry = false;
        bvaReportTypeEntry.setBudget(buildBvaExpenditureCollectionTypeEntry(user, plannedPaymentsOfExpenditureType, canSeeSensibleData, roles));
        bvaReportTypeEntry.setActual(buildBvaExpenditureCollectionTypeEntry(user, actualPaymentsOfExpenditureType, canSeeSensibleData, roles));

        return bvaReportTypeEntry;
    }

    /**
     * Same shape as an expense-type entry, except that payments are filtered by role id. The role
     * name is shown as the type, and the numeric id, as a string, serves as the key.
     */
    private BvaReportTypeEntry buildReportPositionRoleEntry(FolioUser user, Payments plannedPayments, Payments actualPayments, CommonI18nHelper labels,
                                                            boolean canSeeSensibleData, TempoTeamRoles roles, TeamRole role) {

        Payments plannedPaymentsOfExpenditureType = plannedPayments.ofRole(role.getId(), roles);
        Payments actualPaymentsOfExpenditureType = actualPayments.ofRole(role.getId(), roles);

        BvaReportTypeEntry bvaReportTypeEntry = new BvaReportTypeEntry(labels);
        bvaReportTypeEntry.roleId = role.getId();
        bvaReportTypeEntry.type = role.getName();
        bvaReportTypeEntry.key = String.valueOf(role.getId());
        bvaReportTypeEntry.isRoleEntry = true;
        bvaReportTypeEntry.setBudget(buildBvaExpenditureCollectionTypeEntry(user, plannedPaymentsOfExpenditureType, canSeeSensibleData, roles));
        bvaReportTypeEntry.setActual(buildBvaExpenditureCollectionTypeEntry(user, actualPaymentsOfExpenditureType, canSeeSensibleData, roles));

        return bvaReportTypeEntry;
    }

    /**
     * Wraps one payment subset in a collection entry. Its period, built by the expenses report
     * factory, holds the categories and expenditures that the Excel exporter reads through
     * getPeriod().getCategories().
     */
    private BvaReportExpenditureCollectionEntry buildBvaExpenditureCollectionTypeEntry(FolioUser user, Payments payments,
                                                                                     boolean canSeeSensibleData, TempoTeamRoles roles) {

        BvaReportExpenditureCollectionEntry bvaReportExpenditureCollectionEntry = new BvaReportExpenditureCollectionEntry();
        bvaReportExpenditureCollectionEntry.setPeriod(expensesReportFactory.buildExpensesPeriodEntry(user,
                payments, canSeeSensibleData, roles));

        return bvaReportExpenditureCollectionEntry;
    }
}
